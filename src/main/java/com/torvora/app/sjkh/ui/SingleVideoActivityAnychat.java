/*
 * Runs a one-way video recording screen on the AnyChat SDK. onCreate initialises the SDK and
 * connects to the server, and the connect, login and enter-room callbacks then follow one another
 * until the camera and microphone are open and the capture button appears. The capture button acts
 * on mRecordState: 0 starts recording, 1 stops it, and 2 asks for confirmation and uploads. The
 * SDK's record callback supplies the saved file path and moves the state to 2, which turns on
 * preview and re-record. Upload results go to a page script through MainActivity, and the static
 * fields for server, room, cookies and reading text are read when the screen starts.
 */
package com.torvora.app.sjkh.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatRecordEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.torvora.app.sjkh.MainActivity;
import com.torvora.app.sjkh.base.BaseFileUploadCallbackActivity;
import com.torvora.app.sjkh.common.MResource;
import com.torvora.app.sjkh.common.WriteLogFile;
import com.torvora.app.sjkh.util.FileUploadUtil;
import com.torvora.app.sjkh.util.ImageUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.client.CookieStore;

@SuppressLint("NewApi")
public class SingleVideoActivityAnychat extends BaseFileUploadCallbackActivity implements  AnyChatBaseEvent,AnyChatRecordEvent,AnyChatVideoCallEvent{
	private static final String TAG = "TAG-SingleVideoActivity";
	
	/**
	 * Null until InitSDK runs, and InitSDK only configures the SDK while this is null, so setup
	 * and connect happen once per instance.
	 */
	public AnyChatCoreSDK anyChatSDK = null;
	
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    private SurfaceView surfaceView;
	private ImageView captureButton,imageView_video_prompt,
						imageView_overturn,imageView_timebg;
	private Chronometer chronometer;
	private TextView textView,textView_link,textView_reRecord;
	private MediaPlayer voicePlayer;
	private FileUploadUtil fileUploadUtil;
	private SingleVideoActivityAnychat activityAnychat;
	
	/**
	 * Static, so they are shared by every instance: connect reads the server and port, the login
	 * and enter-room steps read roomId, and uploadFileDo reads the upload URL and the cookie
	 * values.
	 */
	public static String videoServer="",videoUploadUrl="",userId="",userName="";
	public static int videoPort=8906,roomId=8906;
	public static String cookieDomain="", cookiestr="";
	/**
	 * Each entry adds five seconds to the recording limit and is shown joined into one text; for
	 * example, three entries give a 15-second limit.
	 */
	public static String[] texts = null;
	/**
	 * Filled by OnAnyChatSnapShotEvent with the snapshot taken when recording starts.
	 */
	public static String preImageBase64 = "";
	private String videoFilePath="";
	private int mRecordState=-1; //-1无设备， 0打开摄像头， 1开始录制， 2开始上传
	/**
	 * Passed unchanged to every StreamRecordCtrlEx call, so starting and stopping a recording use
	 * the same flags.
	 */
	private int mdwFlags = 2051;
	
	/**
	 * Shared by both dialog buttons, but only the confirm button acts; cancel just closes the
	 * dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE: // "确定"按钮开始上传
				uploadFileDo();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MResource.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getIdByName("layout", "svideo_activity_anychat"));
        Log.i(TAG, ">>>>>>>>>>>>>> 启动单向视频>>>>>>>>>>>>>>>>>");
        InitSDK();
        InitLayout();
        fileUploadUtil = new FileUploadUtil(this);
        if(activityAnychat == null){
        	activityAnychat = new SingleVideoActivityAnychat();
        }
	}
	
	/**
	 * Event handlers are registered before connect is called so that the connect, login and record
	 * callbacks reach this activity.
	 */
	private void InitSDK() {
		//如果设备没有OBJECT 需要重新init , 如果有不用
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.SetRecordSnapShotEvent(this);
			anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
			ApplyVideoConfig();
			anyChatSDK.mSensorHelper.InitSensor(this);
			AnyChatCoreSDK.mCameraHelper.SetContext(this);
			// 录像文件目录
			AnyChatCoreSDK.SetSDKOptionString(12, Environment.getExternalStorageDirectory() + "/sjkh/Recording/");
			AnyChatCoreSDK.SetSDKOptionInt(140, 0);
			// 拍照文件目录
			AnyChatCoreSDK.SetSDKOptionString(13,Environment.getExternalStorageDirectory() + "/sjkh/Photo/");
			// Connects only after the recording and photo directories are set, because login,
			// entering the room and recording all follow from this call.
			connect();
		}
	}
	
	private void InitLayout(){
		surfaceView				= this.findViewById(MResource.getIdByName("id", "surfaceView_anychat"));
		imageView_video_prompt 	= findViewById(MResource.getIdByName("id", "imageView_video_prompt"));
		imageView_timebg 		= findViewById(MResource.getIdByName("id", "imageView_timebg"));
		captureButton 			= findViewById(MResource.getIdByName("id", "imageView_start"));
		imageView_overturn 		= findViewById(MResource.getIdByName("id", "imageView_overturn"));
		chronometer 			= findViewById(MResource.getIdByName("id", "chronometer1"));
		textView_reRecord 		= findViewById(MResource.getIdByName("id", "textView_reRecord"));
		textView_link 			= findViewById(MResource.getIdByName("id", "textView_link"));
		surfaceView				= this.findViewById(MResource.getIdByName("id", "surfaceView_anychat"));
		textView 				= this.findViewById(MResource.getIdByName("id", "video_one_textView1"));
		RelativeLayout top_nav_alpha = findViewById(MResource.getIdByName("id", "top_nav_alpha"));
		top_nav_alpha.getBackground().setAlpha(70);
		// A missing or empty text list is replaced by one placeholder line, so the time limit is
		// never zero and becomes 5 seconds.
		if(texts == null || texts.length==0){
			texts = new String[1];
			texts[0] = "无阅读文字";
		}
		// For example, two texts give the label "10秒计时：%s", with the elapsed time filled in for
		// %s.
		chronometer.setFormat((texts.length*5)+"秒计时：%s");
		String destString = "";
		// Texts are joined with no separator between them.
		for(String sourceString : texts){
			destString +=sourceString ;
		}
		textView.setText(destString);
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the state is still -1 (before the room is entered) a tap does nothing.
				if(mRecordState == 0){//开始录制
					startRecordVideo();
				}else if(mRecordState == 1){//录制结束
					endRecordVideo();
				}else if(mRecordState == 2){//上传视频文件
					uploadFile();
				}
			}
		});
		
		imageView_overturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the callback capture mode, switching walks the device list and picks the
				// first device whose name differs from the current one, closing the local camera
				// before the switch and reopening it after.
				if(AnyChatCoreSDK.GetSDKOptionInt(95) != 3)
				{
					//切换到另一个视频采集设备
					String[] videoCapture = anyChatSDK.EnumVideoCapture();
					String tmpDevice = anyChatSDK.GetCurVideoCapture();
					for(int i=0;i<videoCapture.length;i++){
						if(!tmpDevice.equals(videoCapture[i])){
							anyChatSDK.UserCameraControl(-1,0);//切换前关闭
							anyChatSDK.SelectVideoCapture(videoCapture[i]);
							anyChatSDK.UserCameraControl(-1,1);//切换后打开
							break;
						}
					}
				}else {
					// 回调采集方式, 切换摄像头处理
					AnyChatCoreSDK.mCameraHelper.SwitchCamera();
				}
				
			}
		});
		
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Stops the recording once elapsed time reaches the limit; for example, two texts
				// stop it at 10000 ms. endRecordVideo stops the chronometer, so later ticks do not
				// fire again.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() >= texts.length*5*1000) {
					endRecordVideo();
				}
			}
		});
		
		textView_reRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides itself and starts a new recording straight away, which sets the state back
				// to 1.
				textView_reRecord.setVisibility(View.GONE);
				startRecordVideo();
			}
		});
		//回调采集方式下由CameraHelper接管预览界面
        if(AnyChatCoreSDK.GetSDKOptionInt(95) == 3)
        {
            surfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        //选择前置摄像头
        if(AnyChatCoreSDK.GetSDKOptionInt(95) == 3)
		{
			if(AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
			{
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
			}
		}
		else
		{
			//切换为前置摄像头
			String[] videoCapture = anyChatSDK.EnumVideoCapture();
			if(videoCapture != null && videoCapture.length > 1){
				for(int i=0;i<videoCapture.length;i++){
					String device = videoCapture[i];
					// Picks the first device whose name contains "Front"; the return only leaves
					// InitLayout, and this is its last step.
					if(device.indexOf("Front") >= 0){
						anyChatSDK.SelectVideoCapture(device);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The state becomes 1 first so that the next tap ends the recording. The SnapShot request is
	 * answered in OnAnyChatSnapShotEvent, and resetting the chronometer base lets the tick
	 * listener measure the limit from this moment.
	 */
	private void startRecordVideo(){
		mRecordState=1;
		//启动视频录像
		anyChatSDK.StreamRecordCtrlEx(-1,1,mdwFlags,0,"开始录制");
		anyChatSDK.SnapShot(-1, 1024, 0);
		imageView_video_prompt.setVisibility(View.GONE);
		imageView_timebg.setVisibility(View.GONE);
		captureButton.setImageResource(MResource.getIdByName("drawable", "crh_end"));
		chronometer.setVisibility(View.VISIBLE);
		chronometer.animate();
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}
	
	/**
	 * Sets the state to 0; it only becomes 2 when OnAnyChatRecordEvent reports the saved file.
	 */
	private void endRecordVideo(){
		// 关闭录像
		anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0, "关闭录制");
		mRecordState=0;
		chronometer.stop();
	}
	
	public void connect(){
		anyChatSDK.Connect(videoServer, videoPort);
		WriteLogFile.witeLog("开始连接服务器 地址："+videoServer+":"+videoPort);
	}
	
	private void ApplyVideoConfig() {
	}
	
	/**
	 * Called from onRestart, for example on return from the preview screen. It reopens the local
	 * camera and microphone, stops any running recording and sets the state to 0.
	 */
	private void refreshAV() {
		// 重新启动音视频采集
		anyChatSDK.UserCameraControl(-1, 1);
		anyChatSDK.UserSpeakControl(-1, 1);
		anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0,"关闭视频录制");
		mRecordState=0;
	}
	
	/**
	 * Tears down in a set order: stop recording, close camera and microphone, release the sensor,
	 * leave the room and log out. It is skipped when the SDK was never obtained.
	 */
	public void shutVideo(){
		if (anyChatSDK != null) {
			// The finish at the end means shutting the video always closes the screen.
			onPause();
			anyChatSDK.StreamRecordCtrlEx(-1, 0, mdwFlags, 0, "关闭视频录制");
			anyChatSDK.UserCameraControl(-1, 0);
			anyChatSDK.UserSpeakControl(-1, 0);
			anyChatSDK.mSensorHelper.DestroySensor();
			anyChatSDK.LeaveRoom(roomId);
			anyChatSDK.Logout();
			finish();
		}
	}
	
	public void closeVideo(){
		onDestroy();
	}
	
	/**
	 * Plays a fixed test.mp3 under the sjkh voice folder. If storage is not mounted no data source
	 * is set, so prepare throws, and the catch prints the error.
	 */
	private void playVoice(){
		//实例化
		try {
		if(voicePlayer==null){
		voicePlayer = new MediaPlayer();
		}else{
		voicePlayer.reset();
		}
		//设置音频文件路径
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
		String voiceFilePath="/"+Environment.getExternalStorageDirectory().getPath()+"/sjkh"+"/voice/"+"test.mp3";
		//设置数据源
		voicePlayer.setDataSource(voiceFilePath);
		}
		//准备播放
		voicePlayer.prepare();
		//开始播放语音
		voicePlayer.start();
		} catch (Exception e) {
		e.printStackTrace();
		} 
		}
	
	//录音操作
	private void recorderVoice(){
		MediaRecorder meRecorder=null;
		try {
		if(meRecorder==null){
		meRecorder=new MediaRecorder();
		}
		//设置声音来源（一般为麦克风）
		meRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//设置输出格式和音频编码
		meRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		meRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		//设置音频保存的路径
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
		File file=Environment.getExternalStorageDirectory();
		String voiceFilePath= file.getPath()+"/sjkh"+"/voice/"+"test"+".amr";
		meRecorder.setOutputFile(voiceFilePath);
		}
		//准备好录音
		meRecorder.prepare();
		//开始录音
		meRecorder.start();
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println(">>>>>>>>>>>>>>>>>>>>onPause>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(">>>>>>>>>>>>>>>>>>>>onDestroy>>>>>>>>>>>>>>>>>>>>>>>>>>");
		shutVideo();
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetRecordSnapShotEvent(this);
		refreshAV();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		
	}

	/**
	 * A failed connection is only logged and is not followed by a login.
	 */
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		WriteLogFile.witeLog("连接服务器结果  bSuccess："+bSuccess);
		if (bSuccess){
			anyChatSDK.Login("user111", "123456");
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// Only a successful login (error code 0) enters the room and selects camera index 1; any
		// other code leaves the screen waiting.
		if(dwErrorCode==0){
			anyChatSDK.EnterRoom(roomId, "123456");
			AnyChatCoreSDK.mCameraHelper.SelectCamera(1);
			WriteLogFile.witeLog("系统登录成功开始进入房间，信息Id："+roomId);
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		WriteLogFile.witeLog("进入房间成功，信息 dwRoomId："+dwRoomId+"   dwErrorCode:"+dwErrorCode);
		// Entering the room opens local camera and microphone and makes recording possible. Any
		// error code other than 0 leaves the screen waiting on the link text.
		if(dwErrorCode!=0){
			return;
		}
		mRecordState = 0;
		anyChatSDK.UserCameraControl(-1, 1);
		anyChatSDK.UserSpeakControl(-1, 1);
		textView_link.setVisibility(View.GONE);
		captureButton.setVisibility(View.VISIBLE);
		imageView_video_prompt.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		
	}
	
	/**
	 * Asks the user to confirm, since recording again is not possible after upload; touching
	 * outside the dialog does not close it.
	 */
	public void uploadFile(){
		AlertDialog dlg = new AlertDialog.Builder(SingleVideoActivityAnychat.this).create();
		dlg.setTitle("温馨提示");
		dlg.setMessage("上传后将不能再重新录制，你确定已经录制好并开始上传吗？");
		dlg.setButton("确定", listener);
		dlg.setButton2("取消", listener);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * Sends videoFilePath as the multipart field "myFiles" with cookies built from cookieDomain
	 * and cookiestr for path "/". If the file is missing, the exception is printed and the upload
	 * still goes ahead. The result comes back through successDo or failDo.
	 */
	private void uploadFileDo() {
		activityAnychat.showProgressDialog(this, "正在上传视频，由于视频文件较大，请耐心等待");
		String url = SingleVideoActivityAnychat.videoUploadUrl;
		RequestParams params = new RequestParams();
		File file = new File(videoFilePath);
		try {
			params.put("myFiles", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		CookieStore cookie = FileUploadUtil.parseCookie(this, cookieDomain, "/", cookiestr);
		fileUploadUtil.uploadFileStrengthen(this, url, params, cookie);
	}

	// 转义后放入JS单引号字符串
	private static String jsEscape(String s) {
		if (s == null) {
			return "null";
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * The two callbacks that receive a status code pass it as the first script argument, then the
	 * escaped result and file path; all four callbacks close the progress dialog and finish the
	 * screen.
	 */
	@Override
	public void successDo(int code, String result) {
		activityAnychat.dismissProgressDialog();
		MainActivity.getInstance().callJSFunc("finishSVideo("+code+",'"+jsEscape(result)+"','"+jsEscape(videoFilePath)+"',"+"'')");
		finish();
	}

	@Override
	public void failDo(int code, String result) {
		activityAnychat.dismissProgressDialog();
		MainActivity.getInstance().callJSFunc("finishSVideo("+code+",'"+jsEscape(result)+"','"+jsEscape(videoFilePath)+"',"+"'')");
		finish();
	}

	@Override
	public void successDo(String result) {
		activityAnychat.dismissProgressDialog();
		MainActivity.getInstance().callJSFunc("finishSVideo('"+jsEscape(result)+"','"+jsEscape(videoFilePath)+"',"+"'')");
		finish();
	}

	@Override
	public void failDo(String result) {
		activityAnychat.dismissProgressDialog();
		MainActivity.getInstance().callJSFunc("finishSVideo('"+jsEscape(result)+"','"+jsEscape(videoFilePath)+"',"+"'')");
		finish();
	}

	@Override
	public void OnAnyChatRecordEvent(int dwUserId, int dwRecordType,
			String fileName, int dwElapse, int dwFlags, int dwParam,
			String userStr) {
		mRecordState=2;
		System.out.println(">>>>>>>>>>>>>>>>>OnAnyChatRecordEvent>>>>>>>>>>>>>>>>>>>>"+fileName);
		videoFilePath = fileName;
		captureButton.setImageResource(MResource.getIdByName("drawable", "crh_upload"));
		textView_reRecord.setVisibility(View.VISIBLE);
		imageView_timebg.setImageResource(MResource.getIdByName("drawable", "crh_video_play"));
		imageView_timebg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SingleVideoActivityAnychat.this, VideoPreviewActivity.class);
				intent.putExtra("videoFilePath", videoFilePath);
				startActivity(intent);
			}
		});
		imageView_timebg.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode,
			String fileName, int dwFlags, int dwParam, String userStr) {
		System.out.println(">>>>>>>>>>>>>>>>>OnAnyChatSnapShotEvent>>>>>>>>>>>>>>>>>>>>"+fileName);
		preImageBase64 = ImageUtil.imgToBase64(fileName);
	}

}
