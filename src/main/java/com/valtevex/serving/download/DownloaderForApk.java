/*
 * Resumes an APK download into a local file by asking the server only for the bytes after what the
 * file already holds. startDownload hands the item's download object to THREAD_POOL_EXECUTOR.
 * doInBackground then sends a Range request, records the total size, streams the body into the
 * file and sets progress, rate and final status on mItem. onProgressUpdate and onPostExecute
 * forward each change to DownloadEventReceiver. Any path that leaves isFisnish false ends in the
 * error status and an error event.
 */
package com.valtevex.serving.download;

import android.util.Log;

import com.valtevex.serving.model.DownloadTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;

public class DownloaderForApk extends DownloadBase {

	@Override
	public int getObjType() {
		return OBJ_TYPE_APK;
	}
	
	
	@Override
	public void startDownload() {
		super.startDownload(); 
		// Nothing is scheduled without both an item and its download object, and the object
		// receives the item as its argument.
		if (mItem!=null&&mItem.getDownloadObj()!=null){										
			 mItem.getDownloadObj().executeOnExecutor(THREAD_POOL_EXECUTOR, mItem);			    	 
		}
	}

	@Override
	protected Object doInBackground(DownloadTask... arg0) {	 
		boolean isFisnish=false;
		// An invalid item skips all work, so isFisnish stays false and the error status is set at
		// the end.
		if (!isItemValid(true)){
			Log.e(TAG, "doInBackground: Item is inValid");
			
		}else {
			String localFile=getLocalSaveLocation();
		   if (localFile==null||localFile.isEmpty()){ 
		    //如果临时目录都没有，那么就是失败
		   	Log.e(TAG, "doInBackground: localfile is invalid");
		   } else {
				Log.d(TAG, mItem.toString());					
			  // The body runs once, and each break jumps to the isFisnish check below, which
			  // settles the outcome.
			  do {
				RandomAccessFile fileOut = null;
				InputStream inputStream = null;
				try {	
					// preLen is the resume offset; for example, 5000 bytes already on disk give
					// the header "bytes=5000-".
					long preLen=getRangeFileLen(localFile);   //获得已经下载的部分的大小						
					fileOut = new RandomAccessFile(localFile, "rw");
					String Range="bytes="+preLen+"-";
					Log.d(TAG,"RANGE:"+Range);
					HttpURLConnection urlConn = retry(getTargetUrl(), Range,false);					
					// A missing connection leaves isFisnish false, so it is reported as an error.
					if (urlConn == null) {
						break;
					}
					int CurRequestTotalLen=urlConn.getContentLength();
					mItem.setTotalLen(getRemoteContentTotalLen(urlConn.getHeaderField("Content-Range"),CurRequestTotalLen));  //获得文件总大小
					// If the file already holds the whole total, the task is marked finished
					// without reading the body.
					if(mItem.getTotalLen()<=preLen){//判断是否已经下载完成
						isFisnish=true;
						setStatus(DownloadTask.ITEM_STATUS_FINISHED);	
						DownloadEventReceiver.getInstance().OnTaskEnd(mItem.getTaskType(), mItem.getId());
						break;						
					}
					// Seeking past the existing bytes appends the new data instead of overwriting
					// the file from offset 0.
					if (preLen > 0) {
						fileOut.seek(preLen);			
					}
					byte[] recvBuff=new byte[10240];
					int nReadByte=0;
					int nOneStepSize=0;
					long totalDownloadProgress=preLen;
					long timeFrist=new Date().getTime();
					setStatus(DownloadTask.ITEM_STATUS_DOWNLOADING);
					mItem.setDownloadProgress(totalDownloadProgress);
					publishProgress(totalDownloadProgress);
					inputStream = urlConn.getInputStream();						
					while ((nReadByte = inputStream.read(recvBuff)) != -1) {
						if (isCanceled()){
							break;
						}
						fileOut.write(recvBuff, 0, nReadByte);
						totalDownloadProgress+=nReadByte;
 						nOneStepSize+=nReadByte;
						// Progress is published when the bytes since the last report reach a
						// twentieth of this response's length or 384000, whichever comes first; a
						// 2,000,000-byte response reports every 100,000 bytes.
						if (nOneStepSize>=CurRequestTotalLen/20||nOneStepSize>=384000){
							//进度更新是20次
							 mItem.setDownloadProgress(totalDownloadProgress);
							 publishProgress(totalDownloadProgress);
							 long timeLatest=new Date().getTime(); 
							 if (timeLatest-timeFrist>0){
								 float timeOffset=timeLatest-timeFrist;
								 // For example, 100,000 bytes over 500 ms gives 100000/500/1024 ≈
								 // 0.195 KB per ms, stored as 195 after multiplying by 1000.
								 float speed=(float)(((nOneStepSize/(timeOffset)/1024.0)));   //这个算出来的是KB/ms
								 mItem.setRate((long)(speed*1000));  //设置为Kb/s
								 // The timer is reset so that the next rate covers only the next
								 // step.
								 timeFrist=timeLatest;
							 }
							 nOneStepSize=0; 
						}
					}
					// A cancel counts as finished, so it gets the canceled status rather than the
					// error status.
					if (isCanceled()){
						Log.w(TAG, "任务:"+mItem.getTitle()+" 被取消或者暂停"); 	
						setStatus(DownloadTask.ITEM_STATUS_CANCELED);
						isFisnish=true;
						break;
					}else { 
						// If the stream ends before the total length is reached, the task falls
						// through to the error path.
						if (totalDownloadProgress<mItem.getTotalLen()){
							Log.e(TAG, "下载完成，但是长度非法");
							break;
						}else {
							isFisnish=true;
							mItem.setDownloadProgress(totalDownloadProgress);
							setStatus(DownloadTask.ITEM_STATUS_FINISHED);
							DownloadEventReceiver.getInstance().OnTaskEnd(mItem.getTaskType(), mItem.getId());							
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG,"doInBackground--->exception: "+e.toString());
					break;
				}catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG,"doInBackground--->exception: "+e.toString());
					break;
				}finally {
					// Both streams are closed here whether the block broke early or threw.
					try {
						if (fileOut != null) {
							fileOut.close();
						}
						if (inputStream != null){
							inputStream.close();						
						}						
					} catch (IOException e) {
						e.printStackTrace();
						Log.d(TAG,"doInBackground--->exception: "+e.toString());
					}
				}
			  } while (false); //结束了主循环
		  }
		}	
				
		if (isFisnish==false){
			setStatus(DownloadTask.ITEM_STATUS_ERR);
			DownloadEventReceiver.getInstance().OnTaskERRO(mItem.getTaskType(), mItem.getId());
		}
		return isFisnish?REQ_RESULT_OK:REQ_RESULT_ERR;
	}
 
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.d(TAG,"onPostExecute--->result: "+ result);
		DownloadEventReceiver.getInstance().OnUpdateDownProgress(mItem.getTaskType(), mItem.getId());
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// values[0] is the byte count that doInBackground passed to publishProgress.
		Log.d(TAG,"onProgressUpdate--->down pak fill progress: "+ values[0]);
		DownloadEventReceiver.getInstance().OnUpdateDownProgress(mItem.getTaskType(), mItem.getId());
	}
}
