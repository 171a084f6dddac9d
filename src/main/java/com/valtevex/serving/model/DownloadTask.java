/*
 * Models one download job, an apk or a video, for a download list: display text, byte counts, a
 * status code and a link to its DownloadBase worker. getLocalCacheFilePath picks a storage path
 * from the task type and URL, stores it in strLocalFile and reuses it on later calls unless a
 * create request finds the file missing. getStatus rebuilds its display text from progress, size
 * and rate on every call. isItemExist matches tasks by key, then by creation-time id, and
 * compareTo puts downloading tasks first, then orders the rest by status value.
 */
package com.valtevex.serving.model;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valtevex.serving.download.DownloadBase;
import com.valtevex.serving.utils.FileUtils;

import java.io.File;
import java.util.Date;

public class DownloadTask extends BaseViewItem implements Comparable<DownloadTask> {

	/**
	 * Status codes are distinct values 1 to 64 plus -1 for unknown; compareTo orders
	 * non-downloading tasks by these numbers, so waiting (1) sorts before finished (4) and before
	 * error (16).
	 */
	public static final	int ITEM_STATUS_UNKOWN = -1;  //item状态未定
	public static final	int ITEM_STATUS_WAITTING = 1; //item等待下载
	public static final int ITEM_STATUS_DOWNLOADING = 2; //item下载中
	public static final int ITEM_STATUS_FINISHED = 4; //item下载成功
	public static final int ITEM_STATUS_INSTALLED = 8; //已安装(apk)
	public static final int ITEM_STATUS_ERR = 16; //item下载出错
	public static final int ITEM_STATUS_CANCELED = 32; //item下载已取消
	public static final int ITEM_STATUS_NEEDDOWNLOAD = 64; //item需要下载(新增下载任务)	
	
	public static final int ITEM_TYPE_GAMEAPK = 1; //下载任务类型：游戏apk	
	public static final int ITEM_TYPE_VIDEO = 2; //下载任务类型：下载视频
	public static final int ITEM_TYPE_ALL = -1;
	public static final int ITEM_TYPE_YIYIAPK = 4;
	
	public static final int ITEM_STAUS_DEL_HIDE = 1; //未选择删除
	public static final int ITEM_STAUS_DEL_SHOW = 2; //已选择删除(show del layout)
	
	/**
	 * A video URL counts as m3u8 when its lowercased, trimmed text contains this marker; any other
	 * video URL goes to the mp4 path.
	 */
	public static final String M3U8_FLAG = "/m3u8?"; //m3u8类型url标志	
	public static final String NET_M3U8_FILE_NAME = "net_m3u8";
	public static final String NATIVE_M3U8_FILE_NAME = "native_m3u8"; //本地影片缓存主m3u8文件名	
	
	private static final String TAG = "DownloadTask";
	private String title = "";
	private int DownloadType=0;
	private String des = "";
	/**
	 * getStatus overwrites this on every call, so a value set through setStatus is replaced before
	 * getStatus returns it.
	 */
	private String status = ""; // status字段用于记录下载进度
	private String strLocalFile = ""; // 下载的文件在SD中的保存路径
	private String iconUrl = "";
	private String objUrl = "";
	private long totalLen = 0; // 文件总大小，单位为Byte.
	private long curLen = 0;
	private boolean isNeedDel = false; // 该条记录是否需要删除
	private int TaskType = ITEM_TYPE_GAMEAPK; // 任务类型：1 apk ; 2 video  
	private int ItemDelStatus = ITEM_STAUS_DEL_HIDE; //1 未选择删除 2已选择删除
	private int TaskStatus = ITEM_STATUS_UNKOWN;
	private long DownloadProgress = 0; //下载量
	/**
	 * Defaults to creation time in milliseconds and serves as the fallback identity in
	 * isItemExist.
	 */
	private long id ;
	public boolean isSupportRangeDown; //视频文件是否支持分片下载
	private boolean isChecked;
	private boolean showInMyDownWhileFinished;     //下载完成后是否在下载中心显示
	private long rate;
	private boolean noMoreStorageSpace;           //磁盘空间不足

	private String taskKey;  //任务key
	private String localVideoUrl; //视频本地缓存文件路径
	
	private	DownloadBase downloadObj = null;
	private int CDNType = 0;

	/**
	 * Unlike the full constructor, this one leaves title and taskKey empty and does not call
	 * OnInitMap, so isItemValid is false until those are set.
	 */
	public DownloadTask() {
		Date d = new Date();
		this.id = d.getTime();
		isSupportRangeDown = true;
		isChecked = false;
		rate = 0L;
		taskKey = "";
		localVideoUrl = "";
		downloadObj = null ;
		CDNType = 0;
		noMoreStorageSpace = false;
		showInMyDownWhileFinished = true;   //默认在下载界面显示
	}

	/**
	 * noMoreStorageSpace keeps its field default of false here.
	 */
	public DownloadTask(String title, String des, String status, String strLocalFile, String iconUrl, String objUrl,
			int itemType) {
		this.title = title;
		this.des = des;
		this.status = status;
		this.strLocalFile = strLocalFile;
		this.iconUrl = iconUrl;
		this.objUrl = objUrl;
		this.TaskType = itemType;
		Date d = new Date();
		this.id = d.getTime();
		isChecked = false;
		isSupportRangeDown = true;
		rate = 0L;
		taskKey = "";
		localVideoUrl = "";
		downloadObj = null;
		CDNType = 0;
		showInMyDownWhileFinished = true;
		OnInitMap();
	}
	
	public int getDownloadType() {
		return DownloadType;
	}

	public void setDownloadType(int downloadType) {
		this.DownloadType = downloadType;
	}

	public boolean isShowInMyDownWhileFinished() {
		return showInMyDownWhileFinished;
	}

	public void setShowInMyDownWhileFinished(boolean showInMyDownWhileFinished) {
		this.showInMyDownWhileFinished = showInMyDownWhileFinished;
	}

	@Override
	public void updateData()
	{		
		// The base updateData already calls OnInitMap, which dispatches to this class's override,
		// so the hook runs twice per call.
		super.updateData();
		OnInitMap(); //更新数据调用
	}
	
	/*
	 * 判断item是否已存在
	 */
	public boolean isItemExist(DownloadTask newtask){
		
		// The other task's key is trimmed and compared to this key ignoring case, so "ABC "
		// matches "abc"; if the keys differ, equal ids still count as the same task.
		if(newtask != null && newtask.getTaskKey() != null && this.taskKey != null 
							&& newtask.getTaskKey().trim().compareToIgnoreCase(this.taskKey) == 0){
			Log.d(TAG,"key相同 item 存在");
			return true;
		}else if(newtask.getId() == this.getId()){
			Log.d(TAG,"id相同 item 存在");
			return true;
		}
		
		return false;
	}
	
	public int getCDNType() {
		return CDNType;
	}

	// 负值按0处理
	public void setCDNType(int cDNType) {
		CDNType = Math.max(0, cDNType);
	}

	public DownloadBase getDownloadObj() {
		return downloadObj;
	}

	public void setDownloadObj(DownloadBase downloadObj) {
		this.downloadObj = downloadObj;
	}

	public String  getLocalVideoUrl() {
		return localVideoUrl;
	}

	public void setLocalVideoUrl(String localVideoUrl) {
		this.localVideoUrl = localVideoUrl;
	}

	public long getRate() {
		return rate;
	}

	public void setRate(long rate) {
		this.rate = rate;
	}

	public boolean isSupportRangeDown() {
		return isSupportRangeDown;
	}

	public void setSupportRangeDown(boolean isSupportRangeDown) {
		this.isSupportRangeDown = isSupportRangeDown;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		// Zero or negative ids are ignored, keeping the creation-time value.
		if(id > 0) this.id = id;
	}
	
	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	
    protected void OnInitMap() {
    	super.OnInitMap();     	
	}
    
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getStatus() {
		// Type 3 shows percent and rate; every other type shows megabytes done and total, e.g.
		// progress 1572864, total 10485760 and rate 200 give "1.5M/10.0M            200 KB/s",
		// formatted with the default locale.
		if(DownloadType==3){
			status = String.format("%d KB/s", getRate());
			status =  getDownloadPercent()+"%          "+status;
		}
		else{
			status = String.format("%2.1fM/%2.1fM            %d KB/s", DownloadProgress/1024.0f/1024.0f, totalLen/1024.0f/1024.0f, getRate());		
		}
		Log.d(TAG, "getStatus, totle:"+totalLen+" progress:"+DownloadProgress+" status:"+status+" downloadObj:"+downloadObj);
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStrLocalFile() {
		return strLocalFile;
	}

	public void setStrLocalFile(String strLocalFile) {
		this.strLocalFile = strLocalFile;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getObjUrl() {
		return objUrl;
	}

	public void setObjUrl(String objUrl) {
		this.objUrl = objUrl;
	}

	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}

	public long getCurLen() {
		return curLen;
	}

	public void setCurLen(long curLen) {
		this.curLen = curLen;
	}

	public boolean isNeedDel() {
		return isNeedDel;
	}

	public void setNeedDel(boolean isNeedDel) {
		this.isNeedDel = isNeedDel;
	}
	
	public int getTaskType() {
		return TaskType;
	}

	public void setTaskType(int taskType) {
		this.TaskType = taskType;
	}
	
	public boolean isDownloading() {
		// Waiting tasks count as downloading too.
		return (TaskStatus == ITEM_STATUS_DOWNLOADING|| TaskStatus == ITEM_STATUS_WAITTING);
	}
	
    /**
     * True for every status except downloading, finished and installed, so waiting, error,
     * canceled and unknown tasks all qualify.
     */
    public boolean isNeedReDownload(){  	
    	return	(TaskStatus != ITEM_STATUS_DOWNLOADING
    			&& TaskStatus != ITEM_STATUS_FINISHED
    			&& TaskStatus != ITEM_STATUS_INSTALLED);
    }
	
	public int getTaskStatus() {
		return TaskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		TaskStatus = taskStatus;
	}

	public int getItemDelStatus() {
		return ItemDelStatus;
	}

	public void setItemDelStatus(int itemDelStatus) {
		ItemDelStatus = itemDelStatus;
	}

	public long getDownloadProgress() {
		return DownloadProgress;
	}
	
	public int getDownloadPercent(){
		int percent = 0;
		// Integer percent truncated toward zero, computed in long before dividing; e.g. 999 of
		// 1000 bytes gives 99, and an unknown total of 0 gives 0.
		percent = totalLen == 0 ? 0 : (int)(DownloadProgress*100/totalLen);
		return percent;
	}
	
	public float getFloatDownloadPercent(){
		float percent = 0;
		// Keeps one decimal by working in tenths: 1234 of 10000 bytes gives 123 tenths, which is
		// 12.3.
		percent = totalLen == 0 ? 0 : (float)(DownloadProgress*1000/totalLen)/10.0f;
		return percent;
	}

	public void setDownloadProgress(long downloadProgress) {
		DownloadProgress = downloadProgress;
	}

	@Override
	public String toString() {
		return "DownloadTask [title=" + title + ", objUrl=" + objUrl
				+ ", totalLen=" + totalLen + ", curLen=" + curLen
				+ ", TaskType=" + TaskType + ", TaskStatus=" + TaskStatus
				+ ", DownloadProgress=" + DownloadProgress
				+ ", DownloadType=" + DownloadType + "]";
	}

	public boolean isItemValid(){
		
		// A task needs a non-zero id, a non-blank title and a non-blank taskKey; the no-argument
		// constructor leaves taskKey empty, so it fails until setTaskKey is called.
		if(id == 0 || title == null || title.trim().isEmpty() 
				|| taskKey == null
				|| taskKey.trim().isEmpty()) return false;
		
		return true;
	}
	
	/*
	 * 获取缓存文件路径
	 */
	@SuppressLint("DefaultLocale")
	public String getLocalCacheFilePath(boolean isCreate){
		String CacheFilePath = "";
		
		// Every type other than video, including both apk types, takes the apk path.
		if(getTaskType() == DownloadTask.ITEM_TYPE_VIDEO){
			Log.d(TAG, "objUrl:"+objUrl);
			if(objUrl != null && objUrl.toLowerCase().trim().indexOf(DownloadTask.M3U8_FLAG) != -1){
				CacheFilePath = getLocalVideoCacheFilePath(isCreate);
			}else {
				CacheFilePath = getLocalMp4SavedFile(isCreate);
			}
		}else {
			CacheFilePath = getLocalApkSavedFile(isCreate);
		}
		
		return CacheFilePath;
	}
	
	/*
	 * 获取m3u8视频在本地的缓存路径: VideoCache目录/taskKey/native_m3u8
	 */
	private String getLocalVideoCacheFilePath(boolean isCreate){
		
		try {
			if(objUrl == null || objUrl.isEmpty())
				return "";
			
			boolean needCreate = false;
			
			// The path is rebuilt only when none is stored, or when isCreate is set and the stored
			// file does not exist; with isCreate false a stored path is returned even if its file
			// is gone.
			if(strLocalFile == null || strLocalFile.isEmpty()){
				needCreate = true;
			}else if(isCreate){

				File save = new File(strLocalFile);
				
				if(!save.exists()) needCreate = true;
			}
			
			if(needCreate){
				String strLocalFileName = "";
				
				strLocalFileName = NATIVE_M3U8_FILE_NAME;
				
				String savedDir = FileUtils.getLocalFilePath("VideoCache", false);
				
				// Creates a directory per task under VideoCache named after taskKey; the playlist
				// file goes inside it.
				savedDir = FileUtils.creatSDDir(savedDir, ""+getTaskKey()).getAbsolutePath();
				
				if(savedDir != null && !savedDir.trim().isEmpty()){
					strLocalFile = savedDir+File.separator+strLocalFileName;
				}
				
				Log.d(TAG, "strLocalFile1:"+strLocalFile);
				
			}
			
		} catch (Exception e) {
			Log.w(TAG, "Exception");
			// Any failure clears the stored path, so the caller receives "".
			strLocalFile = "";
		}
		
		// localVideoUrl mirrors the result, including "" after a failure; the early return for an
		// empty URL skips this update.
		localVideoUrl = strLocalFile;
		
		Log.d(TAG, "strLocalFile2:"+localVideoUrl);
		
		return strLocalFile;
	}	
	/*
	 * 获取mp4视频在本地的保存路径: MP4Cache目录/taskKey.data
	 */
	@SuppressLint("DefaultLocale")
	private String getLocalMp4SavedFile(boolean isCreate){
		
		try {
			if(objUrl == null || objUrl.isEmpty())
				return "";
			
			boolean needCreate = false;
			
			if(strLocalFile == null || strLocalFile.isEmpty()){
				needCreate = true;
			}else if(isCreate){

				File save = new File(strLocalFile);
				
				if(!save.exists()) needCreate = true;
			}
			
			if(needCreate){
				String strLocalFileName = "";
				// A URL containing a slash gets a name from the task key plus ".data"; any other
				// URL gets a random name from FileUtils.
				if(objUrl != null && !objUrl.trim().isEmpty() && objUrl.indexOf("/") != -1){
					strLocalFileName = getTaskKey()+".data";					
					Log.d(TAG, "url:"+objUrl);
				}else {
					strLocalFileName = FileUtils.genRandFileName(".data");
				}
				
				String savedDir = FileUtils.getLocalFilePath("MP4Cache", false);
				if(savedDir != null && !savedDir.trim().isEmpty()){
					// Directory and name are joined without adding a separator, unlike the m3u8
					// path.
					strLocalFile = savedDir+strLocalFileName;
				}
				
				Log.d(TAG, "strLocalFile:"+strLocalFile);
				
			}
			
		} catch (Exception e) {
			Log.w(TAG, "Exception");
			strLocalFile = "";
		}
		
		localVideoUrl = strLocalFile;
		
		return strLocalFile;
	}
	
	/*
	 * 获取apk在本地的保存路径: Apk目录/url中的文件名
	 */
	@SuppressLint("DefaultLocale")
	private String getLocalApkSavedFile(boolean isCreate){
		
		try {
			if(objUrl == null || objUrl.isEmpty())
				return "";
			
			boolean needCreate = false;
			
			if(strLocalFile == null || strLocalFile.isEmpty()){
				needCreate = true;
			}else if(isCreate){

				File save = new File(strLocalFile);
				
				if(!save.exists()) needCreate = true;
			}
			
			if(needCreate){
				String strLocalFileName = "";
				if(objUrl != null && !objUrl.trim().isEmpty() && objUrl.indexOf("/") != -1){
					// Takes the text after the last slash, lowercased; e.g. ".../Game.APK" becomes
					// "game.apk".
					strLocalFileName = objUrl.substring(objUrl.lastIndexOf("/")+1, objUrl.length()).toLowerCase(); //从url获取文件名
					Log.d(TAG, "url:"+objUrl);
				}else {
					strLocalFileName = FileUtils.genRandFileName(".apk");
				}
				
				String savedDir = FileUtils.getLocalFilePath("Apk", false);
				if(savedDir != null && !savedDir.trim().isEmpty()){
					strLocalFile = savedDir+strLocalFileName;
				}
				
				Log.d(TAG, "strLocalFile:"+strLocalFile);
				
			}
			
		} catch (Exception e) {
			Log.w(TAG, "Exception");
			strLocalFile = "";
		}
		
		// Unlike the video paths, this leaves localVideoUrl unchanged.
		return strLocalFile;
	}
	
	@Override
	public int compareTo(DownloadTask another) { // 下载中的排在前面，其余按状态值升序
		int Result = 0;
	  	     
	       // Without this special case, downloading (2) would sort after waiting (1); equal
	       // statuses compare as 0, and waiting (1) against error (16) gives -1.
	       if(TaskStatus == ITEM_STATUS_DOWNLOADING && another.getTaskStatus() == ITEM_STATUS_DOWNLOADING){
	    	   Result = 0;
	       }else if(TaskStatus == ITEM_STATUS_DOWNLOADING && another.getTaskStatus() != ITEM_STATUS_DOWNLOADING){
	    	   Result = -1;
	       }else if(TaskStatus != ITEM_STATUS_DOWNLOADING && another.getTaskStatus() == ITEM_STATUS_DOWNLOADING){
	    	   Result = 1;
	       }else if(TaskStatus != ITEM_STATUS_DOWNLOADING && another.getTaskStatus() != ITEM_STATUS_DOWNLOADING
	    		    && TaskStatus != another.getTaskStatus()){
	    	  Result = (TaskStatus >  another.getTaskStatus()) ? 1 : -1;
	       }
	
	       return  Result; 
	}

	public boolean isNoMoreStorageSpace() {
		return noMoreStorageSpace;
	}

	public void setNoMoreStorageSpace(boolean noMoreStorageSpace) {
		this.noMoreStorageSpace = noMoreStorageSpace;
	}  
}
