/*
 * Records one short video from a device camera while a block of text to be read is shown, then
 * lets the user preview it, record it again or upload it. The capture button drives mRecordState:
 * 0 starts recording through startRECVideo, 1 stops it once five seconds have passed, and 2 asks
 * for confirmation and uploads. The chronometer is shared with a tick listener that stops
 * recording automatically after five seconds per entry in the static texts array. The camera is
 * opened in init, attached to the surface in surfaceCreated, and unlocked and handed to a new
 * MediaRecorder before each recording. Uploads use the public static URL and cookie fields, retry
 * twice on failure before asking the user, and report the outcome to MainActivity as a
 * finishSVideo JavaScript call.
 */
package com.torvora.app.sjkh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvora.app.sjkh.MainActivity;
import com.torvora.app.sjkh.base.BaseFileUploadCallbackActivity;
import com.torvora.app.sjkh.common.MResource;
import com.torvora.app.sjkh.common.SupportedSizesReflect;
import com.torvora.app.sjkh.util.FileUploadUtil;
import com.torvora.app.sjkh.util.PermissionUitl;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.CookieStore;

/**录制单个视频界面
 */
@SuppressLint("NewApi")
public class SingleVideoActivity extends BaseFileUploadCallbackActivity  implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback
{
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Passed to getOutputMediaFile by prepareVideoRecorder; the file chosen there does not depend
	 * on this value.
	 */
	public static final int MEDIA_TYPE_VIDEO = 2;
	private static final String TAG = "TAG-" + SingleVideoActivity.class.getSimpleName();
	private MediaRecorder mMediaRecorder;// 录制视频的类
	private Camera mCamera;
	private ImageView captureButton;// 开始录制按钮
	private ImageView imageView_overturn;// 翻转摄像头
	private ImageView imageView_video_prompt;// 录制视频提示区域
	private ImageView imageView_video_prompt2;// 录制视频提示区域
	private ImageView imageView_timebg;// 录制视频提示区域
	private FileUploadUtil fileUploadUtil;// 文件上传类
	
	/**第一个 循环显示内容*/
	private TextView textView;// 读文字内容
	private FrameLayout linearLayoutText;// 文字滚屏区域
	private Chronometer chronometer;// 计时器
	private TextView textView_reRecord;// 重新录制
	private int textWheel_currIndex = 0;// 第一个循环显示显示内容坐标
	private boolean scrolling = false;// 第一个循环显示
	private boolean isRecording = false;// 是否在录制中
	/**
	 * Written by getCameraInstance whenever a camera is chosen; the flip listener reads it to
	 * decide which facing to open next.
	 */
	private int cameraPosition = 0;// 后置1摄像设备，前置0摄像设备
	private SingleVideoActivity singleVideoActivity;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private long changeWheelTextStartTime = 0;
	public static String userId = "";
	public static String userName = "";
	public static String cookieDomain ="";
	public static String cookiestr ="";
	public static String videoUploadUrl = "";
	/**
	 * Joined into the reading text in init, and its length sets the automatic stop time at five
	 * seconds per entry; null or empty is replaced by a one-entry default.
	 */
	public static String[] texts = null;
	public final Handler taskHandler = new Handler(); 
	
	/**
	 * Set by getOutputMediaFile while the recorder is prepared; the preview screen, both upload
	 * paths and the JavaScript result string all read it.
	 */
	private String videoFilePath = "";// 视频文件的保存路径
	private int mRecordState = 0;// 录制状态 0,未录制, 1 正在录制, 2已录制,可以上传
	/**
	 * Counts automatic upload retries; failDo retries only while this is below 2, and nothing
	 * resets it.
	 */
	int uploadVedioTimes = 0;
	/**
	 * Index of the camera last chosen by getCameraInstance; it can be -1 when the searched facing
	 * does not exist.
	 */
	int cameraId = 0;// 摄像头编号
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
	    setContentView(MResource.getIdByName("layout", "svideo_activity_main"));
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
	    // The camera is opened here, before the surface exists; the preview only starts once
	    // surfaceCreated supplies a holder.
	    init();
		fileUploadUtil = new FileUploadUtil(this);
		// This separate instance is used only to show and dismiss the progress dialog in the
		// upload and result methods.
		if(singleVideoActivity == null)
		{
			singleVideoActivity = new SingleVideoActivity();
		}
	}

	@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
	private void init()
	{
		// Flag 1 prefers the front camera; the result is null if every open attempt fails, which
		// the surface callbacks check for.
		mCamera = getCameraInstance(1);// 初始化摄像头
		imageView_video_prompt = this.findViewById(MResource.getIdByName("id", "imageView_video_prompt"));// 初始提示
		imageView_video_prompt2 = this.findViewById(MResource.getIdByName("id", "imageView_video_prompt2"));// 初始提示
		imageView_timebg = this.findViewById(MResource.getIdByName("id", "imageView_timebg"));// 录制完成后播放按钮
		captureButton = this.findViewById(MResource.getIdByName("id", "imageView_start"));// 开始录制
		imageView_overturn = this.findViewById(MResource.getIdByName("id", "imageView_overturn"));
		chronometer = this.findViewById(MResource.getIdByName("id", "chronometer1"));
		textView_reRecord = this.findViewById(MResource.getIdByName("id", "textView_reRecord"));// 重新录制
		textView = this.findViewById(MResource.getIdByName("id", "video_one_textView1"));// 文字显示区域
		linearLayoutText = this.findViewById(MResource.getIdByName("id", "linearLayoutText"));// 文字滚动区域,设置背景透明，因为要看到后面的摄像预览
		surfaceView = this.findViewById(MResource.getIdByName("id", "surfaceView1"));
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers are needed for camera preview on old platform versions and are ignored on
		// newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if (null == texts || texts.length == 0)
		{
			texts = new String[]{"\u65e0\u9605\u8bfb\u6587\u5b57"};
		}
		// The format starts with the total limit in seconds and puts the elapsed time at %s; with
		// three texts the prefix is 15.
		chronometer.setFormat((texts.length * 5) + "\u79d2\u8ba1\u65f6\uff1a" + "%s");
		// Entries are joined with no separator between them.
		String text = "";
		for (String str : texts)
		{
			text += str;
		}
		textView.setText(text);
		
		/*开始录制视频*/
		captureButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/*初始录制状态*/
				if (mRecordState == 0)
				{
					// startRECVideo already starts the chronometer; the base is reset here again,
					// so timing counts from this tap.
					startRECVideo();
					chronometer.setVisibility(View.VISIBLE);
					chronometer.animate();
					chronometer.setBase(SystemClock.elapsedRealtime());// 计时起点
					chronometer.start();
				}
				/*录制过程中状态*/
				else if(mRecordState == 1)
				{
					/*已录制满5秒,点击停止;不足5秒,点击无效*/
					if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 5000)
					{
						// Reached only when at least 5000 ms have passed since the chronometer
						// base; a tap at 3200 ms does nothing and recording continues.
						endRECVideo();
						chronometer.stop();
					}
				}
				/*上传录制的视频状态*/
				else if (mRecordState == 2)
				{
					// This only shows the confirmation dialog; the upload starts only on its
					// positive button.
					uploadFile();
				}
			}
		});
		
		/*翻转摄像头*/
		imageView_overturn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imageView_timebg.setVisibility(View.GONE);
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
				
				/*当前前置，切换后置*/
				if (cameraPosition == 0)
				{
					// cameraPosition 0 means a front camera is open, so the loop looks for any
					// back camera; if there is none, the loop ends and the current camera stays
					// open.
					for (int i = 0; i < cameraCount; i++)
					{
						Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)// 现在是前置，变更为后置
						{
							// The open camera is stopped and released before getCameraInstance
							// opens the other one.
							mCamera.stopPreview();// 停掉原来摄像头的预览
							mCamera.release();// 释放资源
							mCamera = null;// 取消原来摄像头
							// getCameraInstance(0) prefers the back camera and updates
							// cameraPosition and cameraId, so the next tap switches the other way.
							mCamera = getCameraInstance(0);// 获取摄像头
							try
							{
								// surfaceHolder comes from surfaceCreated or surfaceChanged; an
								// IOException here is only logged and the preview is still
								// started.
								mCamera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							mCamera.startPreview();// 开始预览
							break;
						}
					}
				}
				else
				{
					// Mirror of the branch above: find a front camera and reopen with flag 1.
					for (int i = 0; i < cameraCount; i++)
					{
						Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)// 现在是后置， 变更为前置
						{
							mCamera.stopPreview();// 停掉原来摄像头的预览
							mCamera.release();// 释放资源
							mCamera = null;// 取消原来摄像头
							mCamera = getCameraInstance(1);// 获取摄像头
							try
							{
								mCamera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							mCamera.startPreview();// 开始预览
							break;
						}
					}
				}
			}
		});
		
		/*录制视频过程中达到指定时间，停止录制*/
		chronometer.setOnChronometerTickListener(new OnChronometerTickListener()
		{
			@Override
			public void onChronometerTick(Chronometer chronometer)
			{
				// Stops on its own when the elapsed time reaches texts.length × 5 seconds, for
				// example 20000 ms for four texts; the isRecording check keeps later ticks from
				// calling endRECVideo a second time.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() >= texts.length * 5 * 1000 && isRecording == true)// 时间到
				{
					chronometer.stop();
					endRECVideo();
				}
			}
		});
		
		/*重新录制*/
		textView_reRecord.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new recording writes to the same fixed file name that getOutputMediaFile
				// always returns.
				textView_reRecord.setVisibility(View.GONE);
				/*开始录制*/
				startRECVideo();
			}
		});
	}

	/**开始录制视频*/
	private void startRECVideo()
	{
		/*录制状态改变为录制中*/
		mRecordState = 1;
		
		/*录制状态为未结束*/
		isRecording = true;
		
		/*隐藏文字显示区域*/
		linearLayoutText.setVisibility(View.GONE);
		
		/*隐藏摄像头翻转功能*/
		imageView_overturn.setVisibility(View.GONE);
		
		/*隐藏录制提示文字*/
		imageView_video_prompt.setVisibility(View.GONE);
		imageView_video_prompt2.setVisibility(View.GONE);
		
		/*隐藏播放图标*/
		imageView_timebg.setVisibility(View.GONE);
		
		// The chronometer is restarted here, so the tap path and the re-record path both time from
		// the start of this call.
		chronometer.setVisibility(View.VISIBLE);// 显示计时器
		chronometer.animate();
		chronometer.setBase(SystemClock.elapsedRealtime());// 计时起点
		chronometer.start();// 从零开始计时
		
		// When prepare or start fails, the recorder is released and the state goes back to 0, so
		// that neither a tick nor a tap stops a recorder that never started.
		if (prepareVideoRecorder())
		{
			try
			{
				Log.i(TAG, ">>>>>>>>>>>>>>>>>>>> \u5f00\u59cb\u5f55\u5236\u89c6\u9891 >>>>>>>>>>>>>>>>>>>>>>>>>>");
				// start is only attempted after prepare succeeded; on an exception the recorder is
				// released and the state returns to 0.
				mMediaRecorder.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				releaseMediaRecorder();
				mRecordState = 0;
				isRecording = false;
				chronometer.stop();
				return;
			}
			// 改变录制状态为正在录制
			captureButton.setImageResource(MResource.getIdByName("drawable", "crh_end"));// 显示结束录制图标
			isRecording = true;
		}
		else
		{
			// prepare didn't work, release the recorder
			releaseMediaRecorder();
			// prepareVideoRecorder has already released the recorder on failure;
			// releaseMediaRecorder does nothing when the field is null.
			mRecordState = 0;
			isRecording = false;
			chronometer.stop();
		}
	}
	
	/**停止录制视频*/
	private void endRECVideo()
	{
		/*录制状态*/
		mRecordState = 2;
		/*录制完成*/
		isRecording = false;
		/*停止录制*/
		mMediaRecorder.stop();// stop the recording
		/*释放资源*/
		releaseMediaRecorder();
		
		// The camera was unlocked for the recorder in prepareVideoRecorder; lock gives it back to
		// this activity now that the recorder is released.
		mCamera.lock();
		/*点击重新录制的状态*/
        captureButton.setImageResource(MResource.getIdByName("drawable", "crh_upload"));// 录制完成,显示上传按钮
        mCamera.stopPreview();// 停止预览
        imageView_timebg.setImageResource(MResource.getIdByName("drawable", "crh_video_play"));// 设置播放图标
        imageView_timebg.setVisibility(View.VISIBLE);// 显示播放图标
        /*点击图标播放视屏,进入到预览界面*/
        imageView_timebg.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// Calling release again does nothing when the recorder is already null.
        		releaseMediaRecorder();
        		Intent intent = new Intent();
				intent.setClass(SingleVideoActivity.this, VideoPreviewActivity.class);
				// The preview activity receives the path set by getOutputMediaFile.
				intent.putExtra("videoFilePath", videoFilePath);
				SingleVideoActivity.this.startActivity(intent);
        	}
        });
        textView_reRecord.setVisibility(View.VISIBLE);// 显示重新录制
	}
	
	/**释放资源*/
	private void releaseMediaRecorder()
	{
		// The null check lets this run more than once, and clearing the field lets later calls
		// detect that the recorder is gone.
		if (mMediaRecorder != null)
		{
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	/**准备视屏录制*/
	private boolean prepareVideoRecorder()
	{
		try
		{
			mMediaRecorder = new MediaRecorder();// 创建mediarecorder对象
			mMediaRecorder.reset();

			// The rotation and the camera index decide the orientation hint stored in the output
			// file.
			int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			// cameraId is compared with the CAMERA_FACING_FRONT constant, whose value is 1; when
			// equal, the hint is 180 for display rotations of 90, 180 or 270, and 270 for rotation
			// 0.
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
				{
					mMediaRecorder.setOrientationHint(180);
				}
				else
				{
					mMediaRecorder.setOrientationHint(270);
				}
			}
			else
			{
				// Otherwise the hint is 180 only when the display is upside down, and 90 in every
				// other rotation.
				if (rotation == Surface.ROTATION_180)// 翻转
				{
					mMediaRecorder.setOrientationHint(180);
				}
				else
				{
					mMediaRecorder.setOrientationHint(90);
				}
			}
			
			// Unlock and set camera to MediaRecorder
			mCamera.unlock();// 解锁摄像头供录制使用
			mMediaRecorder.setCamera(mCamera);
			
	        // The 60-second cap sits above the chronometer limit only while texts has fewer than
	        // 12 entries (12 × 5 = 60 seconds).
	        mMediaRecorder.setMaxDuration(60 * 1000); // 设置录制文件最大时长 60秒
			/* 设置音频和视频源 */
	        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设定录像来源为摄像头
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设定录像来源为麦克风
	
			// MediaRecorder needs this order: sources, then output format, then size, bit rate and
			// encoders, then output file and prepare.
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			
			// Frames are 320 by 240 at 100 kbit/s, which keeps the upload small.
			mMediaRecorder.setVideoSize(320, 240); // 设定录制的视频帧的大小
			mMediaRecorder.setVideoEncodingBitRate(100 * 1000);
			// 设定录制的音频编码
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 声音
			// 设定录制的视频编码
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	
			// Set output file 设置视频输出路径、格式及文件名
			mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// getOutputMediaFile returns null when storage is not mounted; toString then throws,
			// the catch below handles it, and the method returns false.
			mMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());
			// Prepare configured MediaRecorder
			mMediaRecorder.prepare();
		}
		catch (Exception e)
		{
			// Any exception from configuring or preparing ends up here: the recorder is released,
			// a permission dialog is shown and false is returned.
			e.printStackTrace();
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			PermissionUitl.showInitPermissonsFail(this, "\u60a8\u672a\u5141\u8bb8\u7cfb\u7edf\u8bbf\u95ee\u60a8\u7684\u9ea6\u514b\u98ce\uff0c\u89c6\u9891\u64cd\u4f5c\u65e0\u6cd5\u7ee7\u7eed\u8fdb\u884c\uff0c\u8bf7\u5230\u624b\u673a\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u5173\u8bbe\u7f6e\u8fdb\u884c\u89c6\u9891");
			return false;
		}
		return true;
	}
	
	/**获取摄像头，flag为1时优先前置，否则优先后置；失败时再尝试后置*/
	private Camera getCameraInstance(int flag)
	{
		Camera camera = null;
		try
		{
			// Flag 1 searches front then back; any other flag searches back then front.
			// cameraPosition follows the facing that was searched last.
			if( flag == 1 )
			{
				cameraPosition = 0;// 前置
				cameraId = findFrontCamera();
				 if (cameraId == -1)
				 {
				 // 前置没有得到摄像头，得到后置摄像头
					 cameraPosition = 1;// 后置
					 cameraId = findBackCamera();
				 }
			}
			else
			{
				cameraPosition = 1;// 后置
				cameraId = findBackCamera();
				 if (cameraId == -1)
				 {
				 // 后置没有得到摄像头，得到前置摄像头
					 cameraPosition = 0;// 前置
					 cameraId = findFrontCamera();
				 }
			}
			 camera = Camera.open(cameraId);
			 /*停止自动对焦,程序录制期间把对焦焦点固定在初始位置*/
			 camera.cancelAutoFocus();
			 // 解决像素拉伸和旋转九十度的问题
			 setCameraDisplayOrientation(this, cameraId, camera);
		}
		catch (Exception e)
		{
			// If opening fails, the back camera is tried once more whatever the flag was; if that
			// also fails, a permission dialog is shown and null is returned.
			e.printStackTrace();
			try
			{
				 cameraPosition = 1;// 后置
				 cameraId = findBackCamera();
			    camera = Camera.open(cameraId);
				setCameraDisplayOrientation(this, cameraId, camera);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				PermissionUitl.showInitPermissonsFail(this, "\u60a8\u672a\u5141\u8bb8\u7cfb\u7edf\u8bbf\u95ee\u60a8\u7684\u76f8\u673a\uff0c\u89c6\u9891\u64cd\u4f5c\u65e0\u6cd5\u7ee7\u7eed\u8fdb\u884c\uff0c\u8bf7\u5230\u624b\u673a\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u5173\u8bbe\u7f6e\u8fdb\u884c\u89c6\u9891");
			}
		}
		return camera;
	}
	
	/**得到保存视频的文件，存储卡未挂载时返回null*/
	private File getOutputMediaFile(int type)
	{
		File mediaFile = null;
		// A file is returned only when external storage is mounted; otherwise the result is null
		// and videoFilePath keeps its old value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File mediaStorageDir = Environment.getExternalStorageDirectory();
			String path = mediaStorageDir.getPath() + "/" + "SJKH_VIDEO";
			// Create the storage directory if it does not exist
			File mediaStorageDirectory = new File(path);
			if (!mediaStorageDirectory.exists())
			{
				mediaStorageDirectory.mkdirs();
			}
			// The log shows the path from the previous call, which is empty on the first call.
			Log.i(TAG, ">>>>>>>>>>>>>>>>>path>>>>>>>>>>>>>>>>>>>" + this.videoFilePath);
			// Create a media file name
			mediaFile = new File(path, "svideo_temp.mp4");
			videoFilePath = mediaFile.getAbsolutePath();
		}
		return mediaFile;
	}
	
	/**判断手机是否有摄像头*/
	private boolean checkCameraHardware(Context context)
	{
		// Reports whether the package manager lists the camera feature.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			// this device has a camera
			return true;
		}
		else
		{
			// no camera on this device
			return false;
		}
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**寻找前置摄像头*/
	private int findFrontCamera()
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
		// Returns the index of the first camera facing front, or -1 when there is none;
		// findBackCamera does the same for back-facing cameras.
		for (int i = 0; i < cameraCount; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)// 现在是前置
			{
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return i;
			}
		}
		return -1; // 没有前置摄像头
	}
	
	/**寻找后置摄像头*/
	private int findBackCamera()
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
		for (int i = 0; i < cameraCount; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)// 现在是后置
			{
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return i;
			}
		}
		return -1; // 没有后置摄像头
	}
	
	/**
	 * Activity 此方法意思为 传入rotation 角度 deviceView.setDisplayOrientation ，
	 * 例如，当自然方向是纵向时候，屏幕旋转90度，那么系统会发送自动发送这样一个命令， 我们的程序只是根据此命令（或者角度）来旋转画面
	 * （注意不是相机，是画面 ）其实就是类似于View.setRotation，最后我们应当关注的还是传递给camera的rotation
	 * ，他是相对系统的绝对角度，有一套完整计算公式，如果此角度搞错，虽然拍视频预览图像可能没任何影响，但拍照的方向就不对了，方向不对的后果就是 人像照片旋转，风景照片旋转等等情况。
	 */
	public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera)
	{
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		// The rotation is read through this activity's window service, not through the activity
		// parameter.
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();// 获得手机方向
		int angle = 0;
		int degrees = 0;
		switch (rotation)
		{
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		// Front cameras add the display rotation and then reverse the result to undo mirroring:
		// sensor 270 and rotation 90 give (270+90)%360 = 0, then (360-0)%360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			angle = (info.orientation + degrees) % 360;
			angle = (360 - angle) % 360; // compensate the mirror
		}
		else
		{ // back-facing
			// Back cameras subtract the rotation, adding 360 to keep the value non-negative:
			// sensor 90 and rotation 0 give 90.
			angle = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(angle);// 解决像素拉伸和旋转九十度的问题
	}

	/*-------------------------surface监听-----------------------*/
	/**改变*/
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
	{
		// The holder is stored before the null check, so a later flip can attach a newly opened
		// camera to it.
		this.surfaceHolder = surfaceholder;
		/*自动对焦，对焦成功后取消自动对焦*/
		if (mCamera == null)// 摄像头未能打开
		{
			return;
		}
		mCamera.autoFocus(new Camera.AutoFocusCallback()
    	{
    		public void onAutoFocus(boolean success, Camera camera1)
    		{
    			// A failed focus is ignored; after a successful one, continuous focusing is
    			// cancelled so the focus stays fixed.
    			if (!success)
    			{
    			}
    			else
    			{
    				camera1.cancelAutoFocus();
    			}
    		}
    	});
	}
	
	/**创建*/
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		this.surfaceHolder = surfaceholder;
        try
        {
        	// The preview starts only if init managed to open a camera; an IOException is only
        	// logged.
        	if (null != mCamera){
	            mCamera.setPreviewDisplay(surfaceHolder);
	            mCamera.startPreview();
        	}
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}

	/**销毁*/
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		if (mCamera != null)
		{
			// The camera is released and the view references are dropped, so the preview needs a
			// new surface to continue.
			mCamera.release();
		}
		surfaceView = null;
		surfaceHolder = null;
	}
	
	/**通过manager拿到摄像头参数,重点是这里的旋转参数rotation 和上面的view.setDisplayOrientation(90);//解决像素拉伸和旋转九十度的问题*/
	public Camera deal(Camera camera)
	{
		// Applies a fixed 90-degree display orientation and picture rotation, and sets the preview
		// frame rate to 5.
		camera.setDisplayOrientation(90);// 解决像素拉伸和旋转九十度的问题
		// 创建预览
		Parameters parameters = camera.getParameters();// 得到参数
		parameters.setPreviewFrameRate(5);
		parameters.setRotation(90);// 旋转九十度
		List<Size> pictureSizes = SupportedSizesReflect.getSupportedPictureSizes(parameters);
		List<Size> previewSizes = SupportedSizesReflect.getSupportedPreviewSizes(parameters);
		// Sizes are changed only when both lists are non-empty; otherwise the parameters keep
		// their current sizes.
		if (pictureSizes != null && previewSizes != null && pictureSizes.size() > 0 && previewSizes.size() > 0)
		{
			/*取第一个长边不超过1280的尺寸，没有则取第一个*/
			Size temp = pictureSizes.get(0);
			for (Size size : pictureSizes)
			{
				// Takes the first picture size whose long side is at most 1280; from 2592x1944 and
				// 1280x720 it picks 1280x720, and it keeps the first entry if none fits.
				if (Math.max(size.width, size.height) <= 1280)
				{
					temp = size;
					break;
				}
			}
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// The preview size is matched to the display's width and height.
			Size previewSize = getOptimalPreviewSize(previewSizes, display.getWidth(), display.getHeight());
			//解决预览变形问题
			parameters.setPictureSize(temp.width, temp.height);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		camera.setParameters(parameters);
		return camera;
	}
	
	/**选取宽高比与目标接近且高度最接近的预览尺寸*/
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h)
	{
	    final double ASPECT_TOLERANCE = 0.1;

	    // For a 1080x1920 portrait screen the target is 0.5625; a 1280x720 size (about 1.78) is
	    // outside the 0.1 tolerance.
	    double targetRatio=(double)w/h;
	    if(sizes==null)
	    {
	    	return null;
	    }

	    Size optimalSize=null;
	    double minDiff=Double.MAX_VALUE;

	    int targetHeight=h;

	      //Try to find an size match aspect ratio and size.
	    for(Size size:sizes)
	    {
	    	double ratio=(double)size.width/size.height;
	    	if(Math.abs(ratio-targetRatio)>ASPECT_TOLERANCE)
	    	{
	    		continue;
	    	}
	    	// The strict less-than keeps the first size when two heights are equally close.
	    	if(Math.abs(size.height-targetHeight)<minDiff)
	    	{
	    		optimalSize=size;
	    		minDiff=Math.abs(size.height-targetHeight);
	    	}
	    }

	      //Cannot find the one match the aspect ratio,ignore the requirement.
	    if(optimalSize==null)
	    {
	    	// If no size has a close enough aspect ratio, the size whose height is nearest the
	    	// target is taken, so the portrait example above picks the height closest to 1920.
	    	minDiff=Double.MAX_VALUE;
	    	for(Size size : sizes)
	        {
	    		if(Math.abs(size.height-targetHeight)<minDiff)
	    		{
	    			optimalSize=size;
	    			minDiff=Math.abs(size.height-targetHeight);
	    		}
	        }
	    }
	    return optimalSize;
	}
	/*---------------------surface监听End-------------------*/
	
	/*-----------------------音频监听------------------------*/
	/**播放完成监听*/
	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
	}

	/**缓存*/
	@Override
	public void onBufferingUpdate(MediaPlayer mediaplayer, int percent)
	{
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
	}
	/*-----------------------音频监听End------------------------*/
	
	/*----------------------生命周期中监听-----------------------*/
	/**暂停*/
	@Override
    protected void onPause()
    {
        // Leaving the screen releases the recorder and finishes the activity, so an unfinished
        // recording is abandoned.
        super.onPause();
        releaseMediaRecorder();// if you are using MediaRecorder, release it first
        finish();
    }

	/**销毁*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Calling onPause repeats the release, which does nothing when the recorder is already
		// null, and calls finish again.
		onPause();
	}

	/**重启*/
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**激活*/
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**停止*/
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/*----------------------生命周期中监听End-----------------------*/
	
	/*------------------------上传逻辑------------------------*/
	/**上传文件*/
	public void uploadFile()
	{
		// Both buttons share the listener below, and only the positive button uploads; a touch
		// outside does not close the dialog.
		AlertDialog d = new AlertDialog.Builder(SingleVideoActivity.this).create();
        d.setTitle("\u6e29\u99a8\u63d0\u793a");
        d.setMessage("\u4e0a\u4f20\u540e\u5c06\u4e0d\u80fd\u518d\u91cd\u65b0\u5f55\u5236\uff0c\u4f60\u786e\u5b9a\u5df2\u7ecf\u5f55\u5236\u597d\u5e76\u5f00\u59cb\u4e0a\u4f20\u5417\uff1f");
        d.setButton("\u786e\u5b9a", listener);
        d.setButton2("\u53d6\u6d88", listener);
        d.setCanceledOnTouchOutside(false);
        d.show();
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
             switch (which)
             {
                  case DialogInterface.BUTTON_POSITIVE: {
                     uploadFileDo();
                      break;
                  }
                  default:
                      break;
              }
          }
     };
	
	/**上传文件*/
	private void uploadFileDo(){
		// The progress dialog is shown through the helper instance created in onCreate.
		singleVideoActivity.showProgressDialog(this, "\u6b63\u5728\u4e0a\u4f20\u89c6\u9891\uff0c\u7531\u4e8e\u89c6\u9891\u6587\u4ef6\u8f83\u5927\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
		String url = videoUploadUrl; // 视频上传url
		RequestParams params = new RequestParams();
		File file = new File(videoFilePath);
		try
		{
			// A FileNotFoundException is only logged; the upload call below still runs.
			params.put("myFiles", file);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// The cookie store is built from the static domain and cookie string with path "/"; the
		// result arrives in successDo or failDo.
		CookieStore cookie = FileUploadUtil.parseCookie(this,cookieDomain ,"/", cookiestr);
		fileUploadUtil.uploadFileStrengthen(this, url, params, cookie);
	}

	/**转义要拼入JS单引号字符串的内容*/
	private static String escapeJs(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Backslashes are escaped first; otherwise the backslashes added for quotes and newlines
		// would be doubled. For example a'b becomes a\'b. A null input gives null, which
		// concatenation turns into the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 上传成功，返回码
	 * 文件上传成功后走到这里,调到JS, finishSVideo()
	 */
	@Override
	public void successDo(int code, String body)
	{
		singleVideoActivity.dismissProgressDialog();
		/*文件上传成功，返回到JS,调用finishSVideo()通知JS 视频上传成功*/
		MainActivity.getInstance().callJSFunc("finishSVideo(" + code + ",'" + escapeJs(body) + "','" + videoFilePath + "','')");
		finish();
	}

	/**
	 * 上传失败
	 * 重试次数用完后询问是否重新上传，取消时调用JS，finishSVideo()
	 */
	@Override
	public void failDo(int errorno, String errormsg){
		// The first failure retries with the counter going 0 to 1, and the second goes 1 to 2; a
		// third failure shows the dialog, so there are three attempts before the user is asked.
		if (uploadVedioTimes < 2)// 错误时上传录制好的视频2次,
		{
			reTryUplaodVideoFile();
			return;
		}
		else
		{
			singleVideoActivity.dismissProgressDialog();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("\u4e0a\u4f20\u5931\u8d25");
			dialog.setMessage(errormsg + "\n\u662f\u5426\u91cd\u65b0\u4e0a\u4f20\uff1f");
			dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Goes back through the confirmation dialog; the counter stays at 2, so any
					// further failure comes straight back to this dialog.
					uploadFile();
				}
			});
			dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancelling reports the error number and message to the page, then closes the
					// screen.
					MainActivity.getInstance().callJSFunc("finishSVideo(" + errorno + ",'" + escapeJs(errormsg) + "','" +videoFilePath + "','')");
					finish();
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}
	}
	
	/**重新上传文件*/
	private void reTryUplaodVideoFile()
	{
		// The counter goes up before sending, and the request is built the same way as in
		// uploadFileDo but without showing the progress dialog again.
		uploadVedioTimes++;
		Log.i("FaceVerify", "\u91cd\u65b0\u4e0a\u4f20 -->\u7b2c" + uploadVedioTimes + "\u6b21");
		String url = videoUploadUrl; // 视频上传url
		File file = new File(this.videoFilePath);
		RequestParams params = new RequestParams();
		try
		{
			params.put("myFiles", file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		CookieStore cookie = FileUploadUtil.parseCookie(this,cookieDomain ,"/", cookiestr);
		fileUploadUtil.uploadFileStrengthen(this, url, params, cookie);
	}
	/*------------------------上传逻辑End------------------------*/
}
