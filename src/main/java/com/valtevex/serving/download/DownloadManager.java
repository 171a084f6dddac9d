/*
 * Keeps the app's download tasks as one shared singleton: a list of tasks that counts against a
 * running limit, plus one separate slot for a type-4 task. The AddTask overloads build a task,
 * merge it into the list through addOneTask, and start it only while fewer than
 * MAX_DOWNLOADING_TASK_NUM tasks have status 2; otherwise the task waits with status 1.
 * DownloadEventReceiver calls back into the IHttpDownloadNotify methods, which save state at most
 * every 20 seconds and then start the next waiting task through reumeNextTask and resumeTask.
 * While a type-2 task runs, a Timer posts to a Handler every 2 seconds so requestAllTasksProgress
 * can poll progress, and the timer stops once nothing is downloading.
 */
package com.valtevex.serving.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtevex.serving.interfaces.IHttpDownloadNotify;
import com.valtevex.serving.model.DownloadTask;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadManager implements IHttpDownloadNotify {
	
	private static final String TAG = "DownloadManager";
	
	/**
	 * Volatile, so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile DownloadManager instance = null;
	
	/**
	 * Main task list, newest first, because addOneTask inserts at index 0; the UI methods below
	 * walk and edit it in place.
	 */
	public List<DownloadTask> allDowmloadListItem=null;
	/**
	 * The single type-4 task, kept outside the list, so list-only lookups such as getDownloadItem
	 * never return it.
	 */
	public DownloadTask yiyiApkDownloadItem=null;
	
	public static boolean isyiyiApkCanceld=false;
	public static  boolean isGameApkVideoCanceled=false;
	
	/**
	 * Time in milliseconds of the last saveDataToCache call made from an event; 0 means no save
	 * has happened yet.
	 */
	private long saveTimeFrist=0;
	
	private final static int  MSG_UPDATE_UI=1;
	private TimerTask m_ttMain=null;
	private Timer m_timerMain = null;
	
	/**
	 * Limit on tasks with status 2 before new ones are left waiting; with 1, at most one list task
	 * of the checked type starts at a time.
	 */
	private int MAX_DOWNLOADING_TASK_NUM=1;
	
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Only raises the static cancel flags; the listener stays registered and the list is kept.
	 */
	public void logout() {
		isyiyiApkCanceld=true;
		isGameApkVideoCanceled=true;	
	}
	
	/**
	 * Resets the cancel flags set by logout or Quit, registers again for the events Quit stopped,
	 * then empties the task list.
	 */
	public void loadData() {
		isyiyiApkCanceld=false;
		isGameApkVideoCanceled=false;
		DownloadEventReceiver.getInstance().RegisiterHttpDownloadEventListener(this);
		// The list is created in the constructor, so clearing it here needs no null check.
		allDowmloadListItem.clear();
		initialize();
	}
		
	public void initialize() {
		allDowmloadListItem.clear();
	}
	
	public void CheckItemIsInstalledEx(Context con) {
		
	}
	
	
	
	public void Quit() {
		isGameApkVideoCanceled=true;
		isyiyiApkCanceld=true;
		DownloadEventReceiver.getInstance().UnRegisiterHttpDownloadEventListener(this);
		saveDataToCache();
		
	}
	
	/**
	 * Returns the task's status, or -1 when no list entry has this type and id; the type-4 slot is
	 * not searched.
	 */
	public int getStatus(int TaskType,int nTaskId) {
		int result=-1;
		
		DownloadTask item=getDownloadItem(TaskType, nTaskId);			
		if(item!=null) {
			result=item.getTaskStatus();
		}
			
		return result;
	}
	
	/**
	 * Returns "" when no matching list entry exists.
	 */
	public String getFileUrl(int TaskType,int nTaskId) {
		String result="";
		
		DownloadTask item=getDownloadItem(TaskType, nTaskId);			
		if(item!=null) {
			result=item.getLocalCacheFilePath(false);
		}		
		return result;
	}
	
	/**
	 * Only list entries of type 1 whose key equals the package name match, whatever TaskType is
	 * passed; a blank name returns null at once.
	 */
	public DownloadTask getDownloadTask(int TaskType,String packAgeName) {
		
		DownloadTask result=null;
		if(StringUtils.isBlank(packAgeName)) {
			result=null;
		}else {
			if(allDowmloadListItem!=null) {
				for(int i=0;i<allDowmloadListItem.size();i++) {
					if(allDowmloadListItem.get(i).getTaskKey()!=null&&allDowmloadListItem.get(i).getTaskType()==1&&allDowmloadListItem.get(i).getTaskKey().equals(packAgeName)) {
						result=allDowmloadListItem.get(i);
						break;
					}
				}
			}
		}
		
		return result;
	}

	

	/**
	 * Five-argument form for the single type-4 slot; it never touches the list and is not held
	 * back by MAX_DOWNLOADING_TASK_NUM.
	 */
	public int AddTask(String guluApkUrl,String guluApkTitle,String guluApkDes,long id,String guluPackageName) {
		
		int result=-1;
		Log.d(TAG, "guluApkUrl:"+guluApkUrl);
		boolean needExeDown=false;
		
		if(yiyiApkDownloadItem!=null) {
			// 已经存在 而且状态为待下载或者下载中或者是已经下载完成时，直接返回	
			if(yiyiApkDownloadItem.isNeedReDownload() ) {
				 Log.d(TAG, "任务已经存在,但是需要重新执行下载操作");
				 yiyiApkDownloadItem.setTitle(guluApkTitle);
				 yiyiApkDownloadItem.setObjUrl(guluApkUrl);
				 yiyiApkDownloadItem.setDes(guluApkDes);
				 yiyiApkDownloadItem.setId(id);
				 yiyiApkDownloadItem.setTaskType(4);
				 yiyiApkDownloadItem.setTaskKey(guluPackageName);
				 yiyiApkDownloadItem.updateData();				
				 needExeDown=true;
			}else {
				 Log.d(TAG, "任务已经存在，而且处于等待或者下载或者已经下载完成中，不需要重新执行下载，直接返回");
				 result=yiyiApkDownloadItem.getTaskStatus();
				 // The task is left as it is, but OnTaskEnd is still fired on its own thread, so
				 // listeners hear the same end event they would after a real download.
				 new Thread(new Runnable() {				
					@Override
					public void run() {
						DownloadEventReceiver.getInstance().OnTaskEnd(yiyiApkDownloadItem.getTaskType(), yiyiApkDownloadItem.getId());
					}
				}).start();
			}
		}else {
			 Log.d(TAG, "第一次执行该任务的下载");
			 needExeDown=true;
			yiyiApkDownloadItem=new DownloadTask();
			yiyiApkDownloadItem.setTaskType(4);
			yiyiApkDownloadItem.setObjUrl(guluApkUrl);
			yiyiApkDownloadItem.setDes(guluApkDes);
			yiyiApkDownloadItem.setTitle(guluApkTitle);
			yiyiApkDownloadItem.setId(id);
			yiyiApkDownloadItem.setTaskKey(guluPackageName);
			yiyiApkDownloadItem.setShowInMyDownWhileFinished(true);
			
			yiyiApkDownloadItem.updateData();
		}
		
		// A fresh download object is made on each start, so a restart never reuses an object that
		// was cancelled earlier.
		if(needExeDown&&yiyiApkDownloadItem!=null) {
			result=1;
			yiyiApkDownloadItem.setDownloadObj(DownloadBase.createDownObjInstance(yiyiApkDownloadItem.getTaskType()));		
			yiyiApkDownloadItem.getDownloadObj().setmItem(yiyiApkDownloadItem);
			yiyiApkDownloadItem.getDownloadObj().startDownload();
		}	
		
		return result;
	}
	
	/**
	 * Six-argument form ending in an int CDN value, so it builds a type-2 task with download type
	 * 1; the form ending in a String builds a type-1 task.
	 */
	public int AddTask(String VideoCode,String VideoiconUrl,String Videotitle,String Videodes,long Videoid,int videoCDN) {
		int result=-1;
		DownloadTask item=new DownloadTask();
		item.setTaskType(2);
		item.setIconUrl(VideoiconUrl);
		item.setDes(Videodes);
		item.setTitle(Videotitle);
		item.setId(Videoid);
		item.setTaskKey(VideoCode);
		item.setCDNType(videoCDN);
		item.setDownloadType(1);
		
		// addOneTask returns the entry already in the list when an equal task exists, so the steps
		// below act on that stored entry.
		DownloadTask resultItem=addOneTask(item);
		
		Log.d(TAG, item.toString());
		
		if(resultItem!=null) {
			result=resultItem.getTaskStatus();
			resultItem.updateData();
			if(resultItem.isNeedReDownload()) {
				// The new entry already holds status 1 from addOneTask, and 1 & 2 is 0, so it does
				// not count itself: with no other type-2 task at status 2, the count is 0, which
				// is below 1, and the download starts.
				if(getDownloadTaskNum(resultItem.getTaskType(),2)<MAX_DOWNLOADING_TASK_NUM) {
					Log.d(TAG, "开始下载："+resultItem.toString());
					resultItem.setDownloadType(1);
					resultItem.setDownloadObj( DownloadBase.createDownObjInstance(resultItem.getTaskType()));
					resultItem.getDownloadObj().setmItem(resultItem);			
					// Only this overload calls init with the application context before
					// startDownload.
					resultItem.getDownloadObj().init(Utils.applicationContext);
					resultItem.setShowInMyDownWhileFinished(true);
					resultItem.getDownloadObj().startDownload();
				}else {
					// Status 1 marks the task as waiting; reumeNextTask later picks up the first
					// such entry.
					resultItem.setTaskStatus(1);
					result=1;
					Log.d(TAG, "任务:"+resultItem.getTitle()+"没有被下载,状态1"+resultItem.getTaskStatus());
				}
			}else {
				Log.d(TAG, "任务:"+resultItem.getTitle()+"没有被下载,状态2"+resultItem.getTaskStatus());
			}
		}
		
		return result;
	}
	
	public int AddTask(String GameApkurl,String GameiconUrl,String Gametitle,String Gamedes,long Gameid,String GamepackageName) {
		
		int result=-1;
		DownloadTask item=new DownloadTask();
		item.setIconUrl(GameiconUrl);
		item.setObjUrl(GameApkurl);
		item.setDes(Gamedes);
		item.setTitle(Gametitle);
		item.setTaskKey(GamepackageName);
		item.setTaskType(1);
		item.setId(Gameid);
		
		DownloadTask resultItem=addOneTask(item);
		if(resultItem!=null) {
			result=resultItem.getTaskStatus();
			resultItem.updateData();
			if(resultItem.isNeedReDownload()) {
				// Unlike the type-2 form, this reports 1 whenever a download is needed, whether it
				// starts now or waits.
				result=1;
				if(getDownloadTaskNum(resultItem.getTaskType(),2)<MAX_DOWNLOADING_TASK_NUM) {
					  Log.d(TAG, "开始下载："+resultItem.toString());
					  resultItem.setDownloadObj( DownloadBase.createDownObjInstance(resultItem.getTaskType()));
					  resultItem.getDownloadObj().setmItem(resultItem);				  
					  resultItem.setShowInMyDownWhileFinished(true);
					  resultItem.getDownloadObj().startDownload();
				 }else {
						resultItem.setTaskStatus(1);
						result=1;
				}		
			}else {
				Log.d(TAG, "任务:"+resultItem.getTitle()+"没有被下载,状态"+resultItem.getTaskStatus());
			}
		}		
		return result;
	}



	
	
	/**
	 * Matches by both id and type and stops at the first hit; the matched entry gets status 32 and
	 * a zero rate before its download object is cancelled.
	 */
	public void cancelItem(DownloadTask item) {
		if (item != null) {
			if(allDowmloadListItem!=null) {
				for(int i=0;i<allDowmloadListItem.size();i++) {
					if(allDowmloadListItem.get(i).getId()==item.getId()&&allDowmloadListItem.get(i).getTaskType()==item.getTaskType()) {
						allDowmloadListItem.get(i).setTaskStatus(32);
						allDowmloadListItem.get(i).setRate(0L);
						if (allDowmloadListItem.get(i).getDownloadObj() != null) {
							allDowmloadListItem.get(i).getDownloadObj().cancel();
						}
						break;
					}
				}
			}
			// A type-4 item is also cancelled in the separate slot, because that task never sits
			// in the list.
			if (yiyiApkDownloadItem != null&&item.getTaskType()==4) {
				yiyiApkDownloadItem.setTaskStatus(32);
				if (yiyiApkDownloadItem.getDownloadObj() != null) {
					yiyiApkDownloadItem.getDownloadObj().cancel();
				}
			}
		}
	}
	
	/**
	 * Restarts a stored task by calling AddTask again with its saved fields. Returns 16 when no
	 * task is found. For type 2 or any type other than 1 and 4, no AddTask runs and -1 is
	 * returned.
	 */
	public int resumeTask(int  taskType,long id) {
		int result=-1;
		DownloadTask downItem=null;
		
		if(taskType!=4) {
			for(int i=0;allDowmloadListItem!=null&&i<allDowmloadListItem.size();i++) {
				if(allDowmloadListItem.get(i).getTaskType()==taskType&&id==allDowmloadListItem.get(i).getId()) {
					downItem=allDowmloadListItem.get(i);
					break;
				}
			}
		}else {
			downItem=yiyiApkDownloadItem;
		}
		
		if(downItem==null) {
			result=16;
		}else {
			
			result=-1;
			if(downItem.getTaskType()==1) {
				result=AddTask(downItem.getObjUrl(),downItem.getIconUrl(),downItem.getTitle(),downItem.getDes(),downItem.getId(),downItem.getTaskKey());
			}else if(downItem.getTaskType()==4) {
				result=AddTask(downItem.getObjUrl(), downItem.getTitle(), downItem.getDes(), downItem.getId(), downItem.getTaskKey());
			}
		}
		
		return result;
	}

	
	
	
	protected void saveDataToCache() {
		
	}
		
	/**
	 * Only types 1 and 2 are accepted, so type-4 events never reach this listener.
	 */
	@Override
	public boolean IsHttpDownloadInterested(int nTaskType) {

		if(nTaskType==1||nTaskType==2) {
			return true;
		}else {
			return false;
		}
		
	}

	@Override
	public void httpDownloadTaskBegin(int nTaskType, long nTaskId) {
		Log.d(TAG, "有task开始下载");
		
		// Only type-2 starts turn on the progress-polling timer.
		if(nTaskType==2) {
			BeginVideoDownload();	
		}

	}
	
	@Override
	public void httpDownloadError(int nTaskType, long nTaskId) {
	
	}
	
	@Override
	public void httpDownloadEnd(int nTaskType, long nTaskId) {
		Log.d(TAG, "有task下载完成");
		
		
		// Resets the throttle clock so that the next HttpDownloadEventNotify waits a full 20
		// seconds before saving again.
		Date dateFrist=new Date();	 	
		saveTimeFrist=dateFrist.getTime();
		saveDataToCache();
		// The task that just ended frees a slot, so the first waiting task can be started.
		reumeNextTask();
		
	}
	
	protected void reumeNextTask() {
		// Mask 3 matches types 1 and 2 only, since 4 & 3 is 0, so the type-4 slot never holds back
		// list tasks. With MAX at 1, a waiting task resumes only when no type-1 or type-2 task has
		// status 2.
		if(getDownloadTaskNum(3,2)<MAX_DOWNLOADING_TASK_NUM) {
			 // Because new tasks are inserted at the front, the first status-1 entry is the newest
			 // waiting task unless sortList has reordered the list.
			 for(int i=0;allDowmloadListItem!=null&&i<allDowmloadListItem.size();i++) {
				 DownloadTask item= allDowmloadListItem.get(i);
				 if(item.getTaskStatus()==1) {
					 resumeTask(item.getTaskType(), item.getId());
					 break;
				 }
				 
			 }
		 }
	}

	
	@Override
	public void HttpDownloadEventNotify(int nTaskType, int nSubType, Object obj) {
		
		if(nTaskType==1||nTaskType==2) {
			// The first event always saves; later events save only once 20000 ms have passed since
			// the last save, e.g. events at t=5 s and t=19 s after a save at 0 are skipped, and
			// one at t=21 s saves.
			if(saveTimeFrist==0) {
				Date dateFrist=new Date();	 	
				saveTimeFrist=dateFrist.getTime();
				saveDataToCache();
				Log.d(TAG, "缓存到数据库");
				
			}else {
				Date dateLatest=new Date();	 	
				long  timeLatest=dateLatest.getTime();
				if(timeLatest-saveTimeFrist>=(1000*20)) {
					saveTimeFrist=timeLatest;
					saveDataToCache();
					Log.d(TAG, "缓存到数据库");
				}	
			}
			
			reumeNextTask();
		}		
	}
	
	
	/**
	 * A cancelled Timer cannot be scheduled again, so both references are cleared and
	 * BeginVideoDownload builds a new Timer next time.
	 */
	private void endVideoDwonload() {
		if (m_timerMain != null)
			m_timerMain.cancel();

		m_timerMain = null;
		m_ttMain = null;
	}
	
	
	private void BeginVideoDownload() {
		// A non-null task means polling is already running, so repeated begin events do not stack
		// timers.
		if(m_ttMain==null) {
			m_ttMain=new TimerTask() { 
                @Override
                public void run() { 
                		handler.sendEmptyMessage(MSG_UPDATE_UI);
                } 
            };
	             
            if(m_timerMain==null) {
            		m_timerMain=new Timer();           		
            }
            
            // Starts at once and repeats every 2000 ms; the TimerTask runs on the timer's thread
            // and only posts a message, so the polling itself runs on the Handler's thread.
            m_timerMain.schedule(m_ttMain, 0, 2000); 
		}
	}
	
	/**
	 * Asks each list task with status 2 and a download object to report progress, and stops the
	 * timer when none are found.
	 */
	protected void requestAllTasksProgress() {	
		int nDownloadingNum=0;	
		for(int i=0;i<allDowmloadListItem.size();i++) {
			if(allDowmloadListItem.get(i).getTaskStatus()==2) {
				if(allDowmloadListItem.get(i).getDownloadObj()!=null) {
					allDowmloadListItem.get(i).getDownloadObj().requestaCurDownProgress();
					nDownloadingNum++;
				}				
			}
		}
		if(nDownloadingNum==0) {
			Log.d(TAG, "没有下载任务，直接停止计时器");
			endVideoDwonload();
		}
		
	}
	
	/**
	 * Falls back to the type-4 slot, which may be null, when no list task has status 2.
	 */
	public DownloadTask getOneDownloadingTaskItem() {
		DownloadTask result=null;
		
		for(int i=0;i<allDowmloadListItem.size();i++) {
			if(allDowmloadListItem.get(i).getTaskStatus()==2) {
				result=allDowmloadListItem.get(i);
				break;
			}
		}
		
		if(result==null) {
			result=yiyiApkDownloadItem;
		}
		
		return result;
	}
	
	public DownloadTask getOneDownloadingTaskItem(int TaskType,int TaskId) {
		DownloadTask result=null;
		
		if(TaskType==4) {
			result=yiyiApkDownloadItem;
		}else {
			result=getDownloadItem(TaskType, TaskId);						
		}		

		return result;
	}
	
	/**
	 * Resumes tasks with status 32 or 16, the first being what cancelItem sets, so this undoes
	 * pauseAllDownload; curShowType is not used.
	 */
	public void startAllDownload(int curShowType) {
		if(allDowmloadListItem!=null) {
			for(DownloadTask downItem:allDowmloadListItem) {
				   if(downItem.getTaskStatus()==32||downItem.getTaskStatus()==16) {
						   getInstance().resumeTask(downItem.getTaskType(), downItem.getId());
				   }				  
		    }
		}
	}
	
	/**
	 * Cancels tasks with status 2 or 1; cancelItem then gives them status 32.
	 */
	public void pauseAllDownload(int curShowType) {
		if(allDowmloadListItem!=null) {
			for(DownloadTask downItem:allDowmloadListItem) {
				 if(downItem.getTaskStatus()==2||downItem.getTaskStatus()==1) {
									   
					   getInstance().cancelItem(downItem);
				   }				  
		    }
		}
	}
	
	/**
	 * Removes the first list entry with this id, whatever its type, without cancelling its
	 * download.
	 */
	public void deleteDownload(long downloadId){
		if(allDowmloadListItem!=null) {
			for(int i=0;i<allDowmloadListItem.size();i++) {
				if(allDowmloadListItem.get(i)!=null&&allDowmloadListItem.get(i).getId()==downloadId) {
					allDowmloadListItem.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Cancels and removes every checked entry, then deletes their files on a background thread so
	 * file I/O stays off the caller's thread.
	 */
	public void delAllCheckedItem(int curShowType) {
		if(allDowmloadListItem!=null) {
			
			 List<File> files=new ArrayList<File>();
			for(int i=0;i<allDowmloadListItem.size();i++) {
				if(allDowmloadListItem.get(i).isChecked()) {					
					if(allDowmloadListItem.get(i).getDownloadObj()!=null) {
						allDowmloadListItem.get(i).getDownloadObj().cancel();
					}	
					
					if(allDowmloadListItem.get(i).getTaskType() == 1) {//apkInstaller
						File file = new File(allDowmloadListItem.get(i).getLocalCacheFilePath(false));
						Log.d(TAG, "DEL apk:"+allDowmloadListItem.get(i).getLocalVideoUrl());
						// Type-1 files are queued only if they exist; type-2 paths are always
						// queued, and DeleteFile checks existence again.
						if(file.exists())files.add(file);
					}else if(allDowmloadListItem.get(i).getTaskType() == 2) {
						File file = new File(allDowmloadListItem.get(i).getLocalVideoUrl());
						Log.d(TAG, "DEL video:"+allDowmloadListItem.get(i).getLocalVideoUrl());
						files.add(file);
					}
					
					allDowmloadListItem.remove(i);
					// Stepping back after remove(i) makes the next pass look at the entry that
					// moved into slot i, so two checked entries next to each other are both
					// removed.
					i--;
				}
			}
			if(files.size()>0){
				new Thread(new DeleteFile(files)).start();
			}
		}
	}	
	
	/**
	 * Applies to every entry: delete status 2 in edit mode, 1 otherwise; curShowType is not used.
	 */
	public void change2EditMode(int curShowType,boolean edit) {
		
		if(allDowmloadListItem!=null) {
			for(int i=0;i<allDowmloadListItem.size();i++) {		
				if(edit) {
					allDowmloadListItem.get(i).setItemDelStatus(2);
				}else {
					allDowmloadListItem.get(i).setItemDelStatus(1);
				}
				
			}
		}
	}
	
	public void changeSelectState(int curShowType,boolean select) {
		 
		if(allDowmloadListItem!=null) {
			for(int i=0;i<allDowmloadListItem.size();i++) {
				// Only entries whose type shares a bit with curShowType change, e.g. a show type
				// of 3 selects both type 1 and type 2.
				if(hasStyle(allDowmloadListItem.get(i).getTaskType(),curShowType)) {
					allDowmloadListItem.get(i).setChecked(select);
				}
			}
		}
	}
	
	
	
	/**
	 * Runs the file deletion queued by delAllCheckedItem on its own thread.
	 */
	private class DeleteFile implements Runnable {
		
		private List<File> files;
		
		public DeleteFile(List<File> files){
			this.files = files;
		}
		
		@Override
		public void run() {
			if(files != null && files.size()>0){
				for(File file : files){
					String filePathName = file.getAbsolutePath();
					if(file.exists()){
						file.delete();
					}
					// When the deleted file is the local m3u8 playlist, the other files in its
					// folder are cleared too.
					if(filePathName.trim().toLowerCase().endsWith(File.separator+DownloadTask.NATIVE_M3U8_FILE_NAME)){
						removeAllFile(filePathName.substring(0, filePathName.lastIndexOf(File.separator)));
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the task is missing or invalid. When no download is needed, the given task
	 * is returned without being stored. Otherwise an equal entry found by isItemExist gets the new
	 * title and description and is returned instead; a new task is given status 1 and put at the
	 * front.
	 */
	protected DownloadTask  addOneTask(DownloadTask task) {
		DownloadTask result=null;
		
		if(task!=null&&task.isItemValid()) {
			result=task;
			if(result.isNeedReDownload()) {				 
				 if(allDowmloadListItem!=null) {
					boolean isTaskExist=false;
					 for(int i=0;i<allDowmloadListItem.size();i++) {
						 if(allDowmloadListItem.get(i).isItemExist(result)) {
							   isTaskExist=true;
							   allDowmloadListItem.get(i).setTitle(task.getTitle());
							   allDowmloadListItem.get(i).setDes(task.getDes());
							   result=allDowmloadListItem.get(i);
							   break;
						 }
					 }
					 
					 Log.d(TAG, "添加任务成功:"+isTaskExist);
					 
					 if(isTaskExist==false) {
						  result.setTaskStatus(1);
						  result.setShowInMyDownWhileFinished(true);
						  allDowmloadListItem.add(0,result);
					  }
				 }				 	 
			}
		}else {
			Log.e(TAG, "item is invalid");
		}
		

		
		return result;
	}

	
	 /**
	  * Bit test used for both type and status filters, e.g. hasStyle(3, 2) is true since 3 & 2 =
	  * 2, and hasStyle(4, 3) is false since 4 & 3 = 0.
	  */
	 public boolean  hasStyle(int value, int style) {
			return( value & style) > 0 ;	 
	} 
	 
	 /**
	  * Counts entries whose type shares a bit with nType and whose status shares a bit with
	  * status, where a status of -1 matches any status.
	  */
	 public int getDownloadTaskNum(int nType,int status) {
		int nLen=0;
		for(int i=0;i<allDowmloadListItem.size();i++) {
			if(hasStyle(allDowmloadListItem.get(i).getTaskType(), nType)&&(hasStyle(allDowmloadListItem.get(i).getTaskStatus(), status)||status==-1)) {
				nLen++;
			}
		}
		
		// The single-slot item is counted too, and it matches any type when nType is -1. The list
		// loop above matches -1 through the bit test, as every positive type shares a bit with -1.
		if(yiyiApkDownloadItem!=null&&(hasStyle(yiyiApkDownloadItem.getTaskType(), nType)||nType==-1)&&(hasStyle(yiyiApkDownloadItem.getTaskStatus(), status)||status==-1)) {
			nLen++;
		}
		
		return nLen;
	}
	 
	 
	 /**
	  * Searches only the list, so a type-4 task kept in the slot is never found here.
	  */
	 public DownloadTask getDownloadItem(int type,int taskId) {
		 DownloadTask item=null;
		 for(int i=0;i<allDowmloadListItem.size();i++) {
				if(allDowmloadListItem.get(i).getId()==taskId&&allDowmloadListItem.get(i).getTaskType()==type) {
					item=allDowmloadListItem.get(i);
					break;
				}
			}
		 
		 return item;
	 }
	 
	
	 /**
	  * A task that matches both the type and the status mask is always included. When
	  * isShowFinishedOnly is false, tasks flagged to show in my downloads are also included,
	  * whatever their type or status.
	  */
	 public List<DownloadTask> getDownloadList(int type,int itemStatus,boolean isShowFinishedOnly) {
		 
		 List<DownloadTask> allListItem=new ArrayList<DownloadTask>();
		
		for(int i=0;i<allDowmloadListItem.size();i++) {
			   DownloadTask item=allDowmloadListItem.get(i);
				
				if(hasStyle(item.getTaskType(), type)&&hasStyle(item.getTaskStatus(), itemStatus)) {	
					allListItem.add(item);
					continue;
				}
				
				if(isShowFinishedOnly) {
					continue;
				}
								
				if(item.isShowInMyDownWhileFinished()) {
					allListItem.add(item);
					continue;
				}
				
		}
		 
		 return allListItem;
	 }
	 
	 
	 
	 /**
	  * Counts list entries whose status is neither 4 nor 8; the type-4 slot is left out.
	  */
	 public int getDownloadTaskNum() {
			int i=0;
			for(DownloadTask downTask:allDowmloadListItem) {
				if(downTask.getTaskStatus()!=4&&downTask.getTaskStatus()!=8) {
				   i++;
				}
			}
			
			return i;
	 }
	 
	 public void initCheckSate(int type) {
			
			if(!(allDowmloadListItem!=null&&allDowmloadListItem.size()>0)) {
				return;
			}
			
			for(DownloadTask downloadTask:allDowmloadListItem) {
				downloadTask.setItemDelStatus(1);	
				downloadTask.setChecked(false);
			}
	}
	 
	 
	/**
	 * Deletes only the direct children of dir; File.delete failures are ignored, so true means no
	 * exception was thrown, not that every file was removed.
	 */
	public static boolean removeAllFile(String dir) {
		try {
			Log.d(TAG, "clear dir:"+dir);
			File fileDirectory = new File(dir);
			File[] files = fileDirectory.listFiles();
			if(files != null){
				int length = files.length;
				for (int i = 0; i < length; i++) {
					if (files[i].exists()) {
						files[i].delete();
					}
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
	}
	
	
	public void sortList() {
		try {
			// Uses DownloadTask's natural ordering; any exception is printed and the list stays as
			// it was.
			Collections.sort(allDowmloadListItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers for download events at creation; Quit unregisters and loadData registers again.
	 */
	public DownloadManager() {
		
		allDowmloadListItem=new ArrayList<DownloadTask>();
		DownloadEventReceiver.getInstance().RegisiterHttpDownloadEventListener(this);

	}
	
	  /**
	   * A no-argument Handler binds to the Looper of the thread that builds the manager, so
	   * requestAllTasksProgress runs there rather than on the Timer thread.
	   */
	  @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_UPDATE_UI:                  
                            requestAllTasksProgress();
                            break;                    
                    default:
                            break;
                    }
            }
    };
 
}
