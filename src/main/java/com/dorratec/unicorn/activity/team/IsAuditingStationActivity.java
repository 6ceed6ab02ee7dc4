/*
 * Shows where a service-station application stands in its audit and, once the first audit has
 * passed, collects cropped front and side photos of the installed light box and uploads them. The
 * station bean arrives as the "station" intent extra, and its state picks one of four layouts. A
 * photo goes from onUpload through an action sheet to the camera or gallery, back through
 * onActivityResult and a Handler into the system crop activity, and ends in setPicToView, which
 * saves it and stores its path in mTempIconPath. The apply button uploads both paths, then fetches
 * the updated station and hands it to ApplyCSActivity.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.customview.UploadPictureView;
import com.dorratec.unicorn.dialog.SlidingWindowDialog;
import com.dorratec.unicorn.httpclient.BusinessMemberClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.DateUtils;
import com.dorratec.unicorn.util.FileUtils;
import com.dorratec.unicorn.util.PermissionUtil;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 服务站申请审核状态页面
 */
public class IsAuditingStationActivity extends BaseActivity implements View.OnClickListener, UploadPictureView.OnLocalPictureListener, ActionSheet.ActionSheetListener {

    private static final String TAG = IsAuditingStationActivity.class.getSimpleName();

    /**
     * State codes compared against station.getState(); they are not in step order: first audit is
     * 0, awaiting photos 2, second audit 3, cleared 4, and NO_AUDIT has no branch in
     * setLayoutStatus.
     */
    public static final int NO_AUDIT = -1; //未申请服务站，或申请服务站审核失败
    public static final int IS_FIRST_AUDITING = 0;//正在初级审核中
    public static final int IS_SECOND_AUDITING = 3;// 正在高级审核中
    public static final int IS_UPDATE_PICTURE = 2;// 审核初级已经通过---待上传灯箱的图片
    public static final int IS_CLEAR = 4;// 审核通过

    private TextView toolbarLeft, auditTitle, actionSelectLamp, uploadLampTitle;
    private ImageView auditLogo, uploadLampFront, uploadLampSide;
    private Button btnApply;
    private RelativeLayout layoutAuditing, layoutUploadPicture;
    private UploadPictureView upFront, upSide;

    /**
     * Replaced by the intent extra in getIntentData and later by the server copy in
     * updateStationInfo; onClick, uploadPicture and the state layouts all read the current value.
     */
    private ServiceStationBean station;
    /**
     * Always exactly two slots, index 0 for the front and 1 for the side, both null at first; a
     * slot is set only when its face has been cropped.
     */
    private List<String> mTempIconPath;// 上传图片的本地路径：正面、侧面

    /**
     * Request codes that tell onActivityResult which of the three launched activities has
     * returned.
     */
    private static final int REQUEST_OPEN_IMAGE = 0x101;    // 打开相册
    private static final int REQUEST_OPEN_CAMERA = 0x102;   // 打开相机
    private static final int REQUEST_OPEN_CUTTING = 0x103;  // 打开裁剪图片

    /**
     * Face the pending photo is for, 1 front or 2 side; it must survive both the camera or gallery
     * round trip and the crop round trip, because setPicToView reads it only at the end.
     */
    private int selectPictureFace = 0;// 上传图片所选类型
    /**
     * Set by createImageFile before the camera starts; the camera writes into this file, and the
     * handler later reads the photo from this path.
     */
    private String mCurrentPhotoPath; // 拍照方式创建的文件地址
    TextView shopNameInfo,applicantNameInfo,phoneInfo,addressInfo,introducerPhoneInfo,introducerAccountInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_auditing_station);
        // Order matters: initData creates the bean and the path list, and initView binds the text
        // views, before loadData fills them and picks a layout.
        initData();
        initView();
        initListener();
        loadData();
    }

    private void initData() {
        station = new ServiceStationBean();
        // Two null entries give setPicToView the slots that its set(0, ...) and set(1, ...) calls
        // replace.
        mTempIconPath = new ArrayList<>(Arrays.asList(null, null));
    }

    private void initView() {
        toolbarLeft = findViewById(R.id.toolbar_left);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        ImageView toolbarRight = findViewById(R.id.toolbar_right);
        auditTitle = findViewById(R.id.tv_audit_title);
        auditLogo = findViewById(R.id.iv_audit_logo);
        actionSelectLamp = findViewById(R.id.action_select_lamp);
        layoutAuditing = findViewById(R.id.layout_auditing);
        layoutUploadPicture = findViewById(R.id.layout_upload_picture);
        shopNameInfo=findViewById(R.id.tv_shop_name_info);
        applicantNameInfo=findViewById(R.id.tv_applicant_name_info);
        phoneInfo=findViewById(R.id.tv_phone_info);
        addressInfo=findViewById(R.id.tv_address_info);
        introducerPhoneInfo=findViewById(R.id.tv_introducer_phone_info);
        introducerAccountInfo=findViewById(R.id.tv_introducer_account_info);
        uploadLampTitle = findViewById(R.id.tv_upload_lamp);
        uploadLampFront = findViewById(R.id.iv_upload_lamp_front);
        uploadLampSide = findViewById(R.id.iv_upload_lamp_side);
        upFront = findViewById(R.id.up_front);
        upSide = findViewById(R.id.up_side);
        btnApply = findViewById(R.id.btn_apply);

        toolbarTitle.setText(getString(R.string.apply_service_station));
        toolbarRight.setVisibility(View.GONE);
    }

    private void initListener() {
        toolbarLeft.setOnClickListener(this);
        actionSelectLamp.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        // setPicToView treats face type 1 as the front (slot 0) and 2 as the side (slot 1), so
        // these numbers must stay in step with it.
        upFront.setPicturetype(1);
        upSide.setPicturetype(2);
        upFront.setOnLocalPictureListener(this);
        upSide.setOnLocalPictureListener(this);
    }

    private void loadData() {
        getIntentData();
        refreshLayout();
    }

    /**
     * 获取到申请访问页面的时候传来的数据
     */
    public void getIntentData() {
        // Without an intent, showStationInfo is skipped, but refreshLayout still runs on the empty
        // bean from initData.
        if (getIntent() == null) return;
        // The bean travels as a Serializable extra under "station", the same key used when
        // forwarding it to SelectLampActivity and ApplyCSActivity.
        station = (ServiceStationBean) getIntent().getSerializableExtra("station");
        showStationInfo();
    }

    /**
     * 显示数据
     */
    private void showStationInfo() {
        shopNameInfo.setText(station.getStore());
        applicantNameInfo.setText(station.getApplicant());
        phoneInfo.setText(station.getPhone());
        addressInfo.setText(station.getAddress());
        introducerPhoneInfo.setText(station.getIntroducePhone());
        introducerAccountInfo.setText(station.getIntroduceCode());
    }
    /**
     * 根据当前服务站数据刷新界面
     */
    public void refreshLayout() {
        setLayoutStatus();
    }

    /**
     * 根据审核状态显示不同的控件和文字
     */
    private void setLayoutStatus() {
        // Example: state 2 shows the upload section through setStatusUI2, while -1 or any other
        // unlisted value matches no branch and the layout keeps its XML defaults.
        if (station.getState() == IS_FIRST_AUDITING) {
            setStatusUI1();
        } else if (station.getState() == IS_UPDATE_PICTURE) {
            setStatusUI2();
        } else if (station.getState() == IS_SECOND_AUDITING) {
            setStatusUI3();
        } else if (station.getState() == IS_CLEAR) {
            setStatusUI4();
        }
    }

    private void setStatusUI1() {
        auditTitle.setText(getString(R.string.apply_explain_1));
        // Only states 0 and 2 keep this link visible; what a click does depends on the state, as
        // handled in onClick.
        actionSelectLamp.setText(Html.fromHtml("<u>再次挑选灯箱</u>")); // 带下划线的字体
        layoutUploadPicture.setVisibility(View.GONE);
        layoutAuditing.setVisibility(View.VISIBLE);
        uploadLampTitle.setVisibility(View.GONE);
        uploadLampFront.setVisibility(View.GONE);
        uploadLampSide.setVisibility(View.GONE);
    }

    private void setStatusUI2() {
        auditTitle.setText(Html.fromHtml("您的申请信息已经通过审核 <br/>" + "<font><small>请在收到灯箱后<br/>上传安装好的灯箱正面及侧面照片" + "</small></font>"));
        actionSelectLamp.setText(Html.fromHtml("<u>我的申请信息</u>"));
        auditLogo.setImageResource(R.mipmap.icon_station_upload_picture);
        layoutUploadPicture.setVisibility(View.VISIBLE);
        layoutAuditing.setVisibility(View.GONE);
        // Requested here because this is the only state that shows the photo upload controls.
        getPermission();
    }

    private void setStatusUI3() {
        // Shows the two light-box photos that were already uploaded, loaded from the station's
        // stored URLs.
        Glide.with(getBaseContext()).load(station.getPositiveUrl()).into(uploadLampFront);
        Glide.with(getBaseContext()).load(station.getOppositeUrl()).into(uploadLampSide);
        auditTitle.setText(getString(R.string.apply_explain_3));
        actionSelectLamp.setVisibility(View.GONE);
        layoutUploadPicture.setVisibility(View.GONE);
        layoutAuditing.setVisibility(View.VISIBLE);
    }
    private void setStatusUI4() {
        auditTitle.setText(getString(R.string.apply_explain_4));
        auditLogo.setImageResource(R.mipmap.icon_station_apply_verified);
        layoutUploadPicture.setVisibility(View.GONE);
        layoutAuditing.setVisibility(View.VISIBLE);
        actionSelectLamp.setVisibility(View.GONE);
        uploadLampTitle.setVisibility(View.GONE);
        uploadLampFront.setVisibility(View.GONE);
        uploadLampSide.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.action_select_lamp:
                // State 0 goes back to choosing a light box, and state 2 opens a dialog built from
                // the current station; states 3 and 4 hide this link.
                if (station.getState() == IS_FIRST_AUDITING) {
                    // 跳转 选择灯箱
                    Intent intent = new Intent(this, SelectLampActivity.class);
                    intent.putExtra("station", station);
                    startActivity(intent);
                } else if (station.getState() == IS_UPDATE_PICTURE) {
                    SlidingWindowDialog.newInstance(station.getState(), station).show(getFragmentManager(), TAG);
                }
                break;
            case R.id.btn_apply:
                // Each successful crop saves the path of its face, so both faces must have been
                // cropped before the upload starts.
                if (mTempIconPath.contains(null)) {
                    ToastUtils.showCenter("未能获取到选中的图片");
                } else {
                    uploadPicture();
                }
                break;
        }
    }
/**
     * 上传灯箱图片
     */
    private void uploadPicture() {
        // The success payload is ignored, and the station is fetched again so the next screen gets
        // the server's state; a failure passes its message string on to showReasonError.
        BusinessMemberClient.uploadPictures(station, mTempIconPath, new DataResultCient() {
            @Override
            public void onSuccess(Object object, List<Object> list, int code) {
                updateStationInfo();
            }

            @Override
            public void onFailure(Object object, int code) {
                showReasonError((String) object, code);
            }

            @Override
            public <T> void onSuccessByT(Object object, List<T> list, int code) {

            }
        });
    }

    /**
     * 请求新的服务站数据
     */
    private void updateStationInfo() {
        BusinessMemberClient.getAppllyStationInfo(new DataResultCient() {
            @Override
            public void onSuccess(Object object, List<Object> list, int code) {
                // A null payload ends quietly and leaves this screen open.
                if (object == null) return;
                station = (ServiceStationBean) object;

                // 上传完照片 跳到服务站第二次审核
                Intent intent = new Intent(IsAuditingStationActivity.this, ApplyCSActivity.class);
                intent.putExtra("station", station);
                startActivity(intent);
                // Finishing here removes this screen, so going back from ApplyCSActivity does not
                // return to it.
                finish();
            }

            @Override
            public void onFailure(Object object, int code) {
                showReasonError((String) object, code);
            }

            @Override
            public <T> void onSuccessByT(Object object, List<T> list, int code) {

            }
        });
    }

    private void showReasonError(String reason, int code) {
        // Code 0 means a server or network fault, -2 a data-handling fault, and -1 shows the
        // server's own reason; any other code shows nothing.
        if (code == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (code == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (code == -1) {
            ToastUtils.showCenter(reason);
        }
    }

    @Override
    public void onUpload(int pictureType) {
        // Stored because the result only comes back later, after both the picker and the crop
        // activity have returned.
        selectPictureFace=pictureType;
        ActionSheet.createBuilder(getBaseContext(), getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相机", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * 监听ActionSheet的条目点击事件
     *
     * @param actionSheet 头部
     * @param index       位置
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index follows the order given to setOtherButtonTitles: 0 is the camera and 1 the album.
        if (index == 0)
            openCamera();
        else if (index == 1)
            openPhotos();
    }

    /**
     * 手机拍照
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity checks that some app can take the capture intent; if the file cannot be
        // created, photoFile stays null and the camera is not started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes into this file, which is why the camera
                // branch of the handler opens the file instead of reading the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_OPEN_CAMERA);
            }
        } else{
            ToastUtils.showCenter("无法启动相机");
        }
    }

    /**
     * 打开相册
     */
    private void openPhotos() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_OPEN_IMAGE);
        } else{
            ToastUtils.showCenter("未找到相册");
        }
    }

    /**
     * 创建拍照后的图片文件
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
        // The timestamp only goes down to the second, but createTempFile adds its own unique part,
        // so two shots in the same second still get different files.
        String fileName = "JPEG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(fileName, ".jpg", storageDir);
        // 保存文件路径，拍照后裁剪时使用
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 打开裁剪工具
     */
    private void openCutting(Uri uri) {
        // Asks for a 1:1 crop scaled to 200 by 200 and returned as a Bitmap in the result extras
        // under "data", which is where setPicToView reads it.
        Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_OPEN_CUTTING);
    }

    /**
     * 拍照或选中相册图片后发起裁剪
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 means a camera photo and 2 an album pick, as set in onActivityResult;
            // returning false lets the Handler's own handleMessage run as well.
            if (msg.what == 1) {
                //拍照完调用裁剪
                File photoFile = new File(mCurrentPhotoPath);
                openCutting(Uri.fromFile(photoFile));
            } else if (msg.what == 2) {
                //选中相册图片调用裁剪
                Intent data = (Intent) msg.obj;
                // getData of the album result is the content URI of the chosen image, which is
                // passed straight on to the crop.
                openCutting(data.getData());
            }
            return false;
        }
    });


    /**
     * 获取裁剪后的图片，并显示在界面。保存裁剪后的Bitmap到本地
     */
    private void setPicToView(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        // The Bitmap comes from the crop because it asked for return-data, and the same bitmap is
        // both shown and written to a file.
        Bitmap bitmap = bundle.getParcelable("data");
        BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
        // 创建拍照的文件名
        String fileName = "station_"+DateUtils.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
        // 1 is the front face and 2 the side face, as set in initListener; any other value,
        // including the initial 0, saves nothing. A face cropped again replaces its own path.
        if (selectPictureFace == 1) {
            upFront.setImageDrawable(drawable);
            mTempIconPath.set(0, FileUtils.saveFile(getBaseContext(), fileName, bitmap));
        } else if (selectPictureFace == 2) {
            upSide.setImageDrawable(drawable);
            mTempIconPath.set(1, FileUtils.saveFile(getBaseContext(), fileName, bitmap));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and crops are dropped, and any paths already in mTempIconPath
        // stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_OPEN_CAMERA) {
            //拍照完调用裁剪
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = data;
            handler.sendMessage(message);
        } else if (requestCode == REQUEST_OPEN_IMAGE) {
            //选择相册调用裁剪
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = data;
            handler.sendMessage(message);
        } else if (requestCode == REQUEST_OPEN_CUTTING) {
            // Only a non-null crop result reaches setPicToView, which also returns if the result
            // has no extras.
            if (data != null)
            //显示并保存裁剪后的图片
            setPicToView(data);
        }
    }
    private void getPermission() {
        PermissionUtil.addPermission(this, PermissionUtil.needPermissions);
    }

}
