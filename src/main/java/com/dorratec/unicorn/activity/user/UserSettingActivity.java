/*
 * Lets the signed-in user see and edit account settings (avatar, nickname, sex, referrer, phone,
 * passwords), read the app version, clear Glide's cache and log out. A change of avatar runs as a
 * chain: a permission check, then an action sheet, then the camera or the gallery, then a crop,
 * then setPicToView and a multipart upload. onActivityResult links each step to the next by
 * request code. Each edit is a Retrofit call that carries User.session, and the label and the
 * static User fields change only after the server reports success. mCurrentPhotoPath is shared by
 * createImageFile, onSaveInstanceState and onActivityResult, so the camera's output file can still
 * be found after the activity is recreated.
 */
package com.dorratec.unicorn.activity.user;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.wallet.PayPasswordActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.SingleInputDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.GlideCacheUtils;
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.DateUtils;
import com.dorratec.unicorn.util.FileUtils;
import com.dorratec.unicorn.util.PermissionUtil;
import com.dorratec.unicorn.util.StringUtils;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private static final String TAG = "UserSettingActivity";
    private Context mContext;
    /**
     * Clickable setting rows; onCreate gives each of them this activity as its click listener, and
     * onClick tells them apart by view id.
     */
    RelativeLayout actionUserIcon, actionUserPhone, actionReferrerPhone, actionResetPwd, actionPayPwd, actionAboutUs, actionPrivacy, actionFeedback, actionClearCache;
    private RelativeLayout actionNickName,actionSex;
    ImageView ivUserIcon;
    private TextView tvNickName, tvUserPhone, tvReferrerPhone, tvCacheSize, tvVersionName, tvInvitationCode,tvSex;
    private Button btnLogout;
    private ImageView ivInvitationCode;
    /**
     * Local file path of the last chosen or cropped avatar. setPicToView sets it and passes it to
     * uploadPicture, which rejects a null or empty value.
     */
    private String mTempIconPath;

    //裁剪图片请求码
    private static final int REQUEST_OPEN_CUTTING = 0x103;
    /**
     * PermissionUtil.checkPermissions checks these before the avatar sheet opens: the camera for
     * taking photos, and external storage because createImageFile writes into the public Pictures
     * directory.
     */
    private static String[] needPermissions = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Binds every row and label, gives the toolbar an up arrow, fills the labels from the static
     * User fields and the current Glide cache size, and restores the camera photo path when the
     * activity is recreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        actionUserIcon = findViewById(R.id.action_userIcon);
        actionUserPhone = findViewById(R.id.action_userPhone);
        actionReferrerPhone = findViewById(R.id.action_referrerPhone);
        actionResetPwd = findViewById(R.id.action_resetPwd);
        actionPayPwd = findViewById(R.id.action_payPwd);
        actionAboutUs = findViewById(R.id.action_aboutUS);
        actionPrivacy = findViewById(R.id.action_privacy);
        actionFeedback = findViewById(R.id.action_feedback);
        actionClearCache = findViewById(R.id.action_clearCache);
        actionNickName = findViewById(R.id.action_nickName);
        actionSex = findViewById(R.id.action_sex);


        ivUserIcon = findViewById(R.id.iv_userIcon);
        tvUserPhone = findViewById(R.id.tv_userPhone);
        tvReferrerPhone = findViewById(R.id.tv_referrerPhone);
        tvInvitationCode = findViewById(R.id.tv_invitation_code);
        ivInvitationCode = findViewById(R.id.iv_invitation_code);
        tvCacheSize = findViewById(R.id.tv_cacheSize);

        tvNickName = findViewById(R.id.tv_nickName);
        tvSex = findViewById(R.id.tv_sex);
        tvVersionName = findViewById(R.id.tv_versionName);
        btnLogout = findViewById(R.id.btn_logout);

        toolbar.setTitle("账户设置");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionUserIcon.setOnClickListener(this);
        actionUserPhone.setOnClickListener(this);
        actionReferrerPhone.setOnClickListener(this);
        actionResetPwd.setOnClickListener(this);
        actionPayPwd.setOnClickListener(this);
        actionAboutUs.setOnClickListener(this);
        actionPrivacy.setOnClickListener(this);
        actionFeedback.setOnClickListener(this);
        actionClearCache.setOnClickListener(this);
        actionNickName.setOnClickListener(this);
        actionSex.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        ivInvitationCode.setOnClickListener(this);

        ivUserIcon.setImageResource(R.mipmap.ic_user_default);
        tvUserPhone.setText(StringUtils.hideMobilePhone4(User.phone));
        // An empty invite code is shown as is here, but onResume runs right after onCreate and
        // replaces it with the unbound placeholder text.
        tvReferrerPhone.setText(User.inviteCode);
        // The invitation-code label shows User.uid; tapping the icon beside it copies the same
        // value.
        tvInvitationCode.setText(User.uid);

        // The size is computed here once, and again in refreshCache after a disk clear.
        tvCacheSize.setText(GlideCacheUtils.getInstance().getCacheSize(mContext));

        tvNickName.setText(User.nickName);
        tvSex.setText(User.sex);
        // A null or empty icon URL keeps the bundled default image; otherwise Glide loads the URL
        // asynchronously into the view.
        if(TextUtils.isEmpty(User.userIcon)){
            ivUserIcon.setImageResource(R.mipmap.ic_user_default);
        }else{
            Glide.with(this).load(User.userIcon).into(ivUserIcon);
        }
        tvVersionName.setText(getVersionName());
        // Non-null only after recreation; without it, onActivityResult would build a File from a
        // null path once the camera returns.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this process; its photo's path comes back with the activity.
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    /**
     * Refreshes the phone and referrer labels each time the screen returns to the foreground, so
     * the current shared User values show again after the screens started from onClick close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tvUserPhone.setText(StringUtils.hideMobilePhone4(User.phone));
        if(TextUtils.isEmpty(User.inviteCode)){
            tvReferrerPhone.setText("未绑定推荐人");
        }else{
            tvReferrerPhone.setText(User.inviteCode);
        }

    }

    /**
     * 获取版本名称
     */
    private String getVersionName() {
        // Reads the version name from this app's own package info. On NameNotFoundException the
        // stack trace is printed and an empty string is returned, which leaves the version label
        // blank.
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // Memory is cleared on the UI thread and disk on a background thread; the toast and the
        // new size come only from the disk task, after it ends.
        clearMemoryCache();
        clearDiskCache();
    }

    /**
     * 清理内存缓存,必须在主线程运行
     */
    private void clearMemoryCache() {
        // runOnUiThread runs the task at once when the caller is already on the UI thread, as
        // onClick is, so memory is cleared before the disk thread starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearMemory();
            }
        });
    }

    /**
     * 清理硬盘缓存,需要在子线程中执行
     */
    private void clearDiskCache() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Glide's clearDiskCache blocks until the files are deleted and may not run on the
                // main thread. refreshCache runs after it on this same thread, so the size it
                // reports reflects the cleared cache.
                Glide.get(mContext).clearDiskCache();
                refreshCache();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 刷新缓存
     */
    private void refreshCache() {
        // Called from the disk-clearing thread, so it returns to the UI thread before touching the
        // toast and the label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showCenter("清除缓存成功");
                tvCacheSize.setText(GlideCacheUtils.getInstance().getCacheSize(mContext));
            }
        });
    }

    /**
     * 展示退出提示
     */
    private void showLogoutConfirmDialog() {
        // The logout request is sent only from the confirm listener; showing the dialog alone
        // changes nothing.
        ConfirmDialog dialog = ConfirmDialog.newInstance("安全退出", "您确认要退出登录吗", "确认");
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doLogout();
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ym_data", text);
        // getSystemService can return null; in that case both the copy and its toast are skipped.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
            ToastUtils.showCenter("已复制到剪贴板");
        }
    }

    /**
     * 展示ActionSheet
     */
    private void showSheet() {
        // Button indexes follow the order of the other-button titles, so 0 is the camera and 1 is
        // the album, which matches onOtherButtonClick.
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相机","相册")
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
        this.setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * 展示性别选择
     */
    private void showSexDialog() {
        // Index 0 is the first title (female) and 1 the second (male); doChoiceSex sends that
        // index as the sex value and maps it back to the same labels.
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("女","男")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        doChoiceSex(index);
                    }
                })
                .show();
        this.setTheme(R.style.ActionSheetStyleiOS7);
    }


    /**
     * 展示昵称输入框
     */
    private void showNickNameDialog() {
        // Whatever text the dialog returns is sent unchanged; no check for empty input or length
        // is made here.
        SingleInputDialog dialog = SingleInputDialog.newInstance("设置昵称", "请输入昵称");
        dialog.show(getFragmentManager(), "SingleInputDialog");
        dialog.setOnClickListener(new SingleInputDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view, String inputResult) {
                doModifyNickName(inputResult);
            }
        });
    }
    /**
     * 展示推荐人输入框
     */
    private void showInviteCodeDialog() {
        // The typed value, an invite code or a phone number as the hint says, goes unchanged to
        // doSetInviteCode.
        SingleInputDialog dialog = SingleInputDialog.newInstance("设置推荐人", "请输入推荐码或手机号码");
        dialog.show(getFragmentManager(), "SingleInputDialog");
        dialog.setOnClickListener(new SingleInputDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view, String inputResult) {
                doSetInviteCode(inputResult);
            }
        });
    }

    //打开相机请求码
    private static final int REQUEST_OPEN_CAMERA = 0x102;
    /**
     * Path of the file the camera writes into. createImageFile sets it, onSaveInstanceState keeps
     * it across recreation, and onActivityResult reads it to start the crop.
     */
    private String mCurrentPhotoPath;

    /**
     * 启动相机
     */
    private void openCamera() {
        // Checks that a camera app exists, creates the target file and passes its file URI as
        // EXTRA_OUTPUT, so the full-size photo is written there and not into the result intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_OPEN_CAMERA);
            }
        } else {
            ToastUtils.showCenter("无法启动相机");
        }
    }

    //打开相册请求码
    private static final int REQUEST_OPEN_IMAGE = 0x101;

    /**
     * 启动相册
     */
    private void openPhotos() {
        // ACTION_PICK on the external images collection returns the picked item's URI in the
        // result data, which onActivityResult passes to openCutting.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, REQUEST_OPEN_IMAGE);
        } else {
            ToastUtils.showCenter("未找到相册");
        }
    }

    /**
     * 创建文件
     *
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // createTempFile adds a random number to this prefix, so two photos taken in the same
        // second still get separate files.
        String timeStamp = DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
        String imageFileName = "JPEG_" + timeStamp;
        // Writing into the public Pictures directory needs the WRITE_EXTERNAL_STORAGE permission
        // listed in needPermissions.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Kept in a field, and in the saved state, because onActivityResult needs this path after
        // the camera returns.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * 剪切照片
     *
     * @param uri 图片的uri
     */
    private void openCutting(Uri uri) {
        // Asks for a square crop (aspect 1:1) scaled to 200 by 200. return-data asks the cropper
        // to put the bitmap into the result extras under "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // Same guard as the camera and the gallery: many devices have no app for this action.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_OPEN_CUTTING);
        } else {
            ToastUtils.showCenter("无法裁剪图片");
        }
    }

    /**
     * 设置图片到用户头像显示，并上传
     */
    private void setPicToView(Intent data) {
        // Two result shapes are handled. With extras, the bitmap under "data" is shown and saved
        // to a new file; without extras, the result URI is shown and resolved to a file path.
        // Either way, the path goes to uploadPicture.
        Bundle extras = data.getExtras();
        if (extras != null) {
            // 取得裁剪后的图片做显示并保存
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);

            ivUserIcon.setImageDrawable(drawable);
            // The bitmap is written to a file because uploadPicture sends a file found by its
            // path, not a bitmap.
            String timeStamp = DateUtils.getCurrentTime("yyyyMMddHHmmss");
            String imageFileName = "JPEG_" + timeStamp + ".jpg";
            mTempIconPath = FileUtils.saveFile(mContext, imageFileName, photo);
        } else {
            mTempIconPath = FileUtils.getRealFilePath(mContext, data.getData());
            ivUserIcon.setImageURI(data.getData());
        }
        uploadPicture(mTempIconPath);
    }

    /**
     * 提交用户图片到服务器
     */
    private void uploadPicture(String iconPath) {
        // A null or empty path stops here with a toast, before any loading dialog or request.
        if(TextUtils.isEmpty(iconPath)){
            ToastUtils.showCenter("未能获取到选中的图片");
            return;
        }
        //设置请求参数
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetMemberInfo");
        File file = new File(iconPath);
        // The whole file is the body of the files part. The form fields t, c and d carry the
        // session, the SetMemberInfo command and an empty JSON object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part bodySession = MultipartBody.Part.createFormData("t", User.session);
        MultipartBody.Part bodyCmd = MultipartBody.Part.createFormData("c", "SetMemberInfo");
        MultipartBody.Part bodyParam = MultipartBody.Part.createFormData("d", "{}");
        MultipartBody.Part fileBody =
                MultipartBody.Part.createFormData("files", file.getName(), requestBody);


        //显示加载框
        LoadingDialog.show(mContext);
        //执行网络请求
        Api.getApiService().uploadFile(bodySession,bodyCmd,bodyParam,fileBody).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    // A null or unreadable body throws inside this try and gets the same
                    // network-error toast as a failed HTTP status.
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        // Only a broadcast is sent on success; this screen already shows the new
                        // image set in setPicToView.
                        User.sendRefreshUserIconBroadcast(mContext);
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常");
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 提交修改昵称
     */
    private void doModifyNickName(final String nickName){
        //设置请求参数
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetMemberInfo");
        // The same SetMemberInfo command as the icon upload, sent as a form post whose only extra
        // parameter is nick.
        parameterFactory.putParam("nick", nickName);
        //执行网络请求
        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()){
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        //刷新页面nickName
                        tvNickName.setText(nickName);
                        User.sendRefreshUserBroadcast(mContext);
                    }else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
            }
        });
    }
    /**
     * 设置推荐人
     */
    private void doSetInviteCode(final String inviteCode){
        //设置请求参数
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetInvitation");
        // On success both the label and User.inviteCode take the typed value, so onResume keeps
        // showing it afterwards.
        parameterFactory.putParam("invitation", inviteCode);
        //执行网络请求
        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()){
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        //刷新页面inviteCode
                        tvReferrerPhone.setText(inviteCode);
                        User.inviteCode = inviteCode;
                    }else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
            }
        });
    }

    /**
     * 选择性别
     *
     * @param index sex
     */
    private void doChoiceSex(final int index){
        //设置请求参数
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetMemberInfo");
        // The raw action-sheet index is the value sent: 0 for the first title, 1 for the second.
        parameterFactory.putParam("sex", index);
        //执行网络请求
        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()){
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        //刷新页面性别
                        if(index==0){
                            User.sex = "女";
                        }else{
                            User.sex = "男";
                        }
                        tvSex.setText(User.sex);
                    }else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
            }
        });
    }


    /**
     * 发送退出请求
     */
    private void doLogout() {
        //设置请求参数
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SessionLogOut");
        //执行网络请求
        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The request carries only the session and the SessionLogOut command; on an HTTP
                // error or a network failure auto_login is left as it was.
                try {
                    if (!response.isSuccessful()){
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    // Logout is broadcast and the page closes whether or not the server reports
                    // success. Only an HTTP error or a network failure keeps the user on this
                    // page. The next start no longer logs in with the stored account.
                    SharedPref.put("auto_login", false);
                    if (resultJson.isSuccess()) {
                        User.sendLogoutUserBroadcast(mContext);
                        finish();
                    }else {
                        User.sendLogoutUserBroadcast(mContext);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网咯异常");
            }
        });
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and only closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_userIcon:
                //验证权限，若获得权限，则启动
                if (PermissionUtil.checkPermissions(mContext, needPermissions)) {
                    showSheet();
                }
                break;
            case R.id.action_userPhone:
                //若用户未绑定电话，跳转到绑定界面，否则跳转到更换绑定界面
                Intent userPhoneIntent = new Intent(mContext, BindPhoneActivity.class);
                // Worked example: with User.phone empty the extra is action_bind_phone; with any
                // number set it is action_change_phone.
                if(TextUtils.isEmpty(User.phone)){
                    userPhoneIntent.putExtra("action_type","action_bind_phone");
                }else{
                    userPhoneIntent.putExtra("action_type","action_change_phone");
                }
                startActivity(userPhoneIntent);
                break;
            case R.id.action_sex:
                showSexDialog();
                break;
            case R.id.action_referrerPhone:
                //若用户未绑定推荐人，跳转到绑定界面，否则跳转到查看界面
                Intent referrerPhoneIntent = new Intent(mContext, BindReferrerActivity.class);
                // The same rule for the referrer: an empty User.inviteCode sends
                // action_bind_references, any other value sends action_check_references.
                if(TextUtils.isEmpty(User.inviteCode)){
                    referrerPhoneIntent.putExtra("action_type","action_bind_references");
                }else{
                    referrerPhoneIntent.putExtra("action_type","action_check_references");
                }
                startActivity(referrerPhoneIntent);
                break;
            case R.id.action_resetPwd:
                Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                intent.putExtra("action", "resetPwd");
                startActivity(intent);
                break;
            case R.id.action_payPwd:
                // The pay-password screen opens only when a phone is bound; otherwise a toast is
                // shown.
                if(TextUtils.isEmpty(User.phone)){
                    ToastUtils.showCenter("请先绑定手机号码");
                }else{
                    startActivity(new Intent(mContext, PayPasswordActivity.class));
                }
                break;
            case R.id.action_aboutUS:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.action_privacy:
                // Opens the privacy page in WebActivity, passing the page address through the url
                // extra.
                startActivity(new Intent(mContext, WebActivity.class).putExtra("url","http://img.app-host.example/AlipayQRCode/yinsi.html"));
                break;
            case R.id.action_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.action_clearCache:
                clearCache();
                break;
            case R.id.action_nickName:
                showNickNameDialog();
                break;
            case R.id.iv_invitation_code:
                copyToClipboard(User.uid);
                break;
            case R.id.btn_logout:
                // A user who is not logged in simply leaves the screen; no logout request is sent.
                if(User.isLogin){
                    showLogoutConfirmDialog();
                }else{
                    finish();
                }

                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Receives clicks only from showSheet, since the sex sheet has its own listener. Index 0 opens
     * the camera, 1 the gallery, and any other index is ignored.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            openCamera();
        } else if (index == 1) {
            openPhotos();
        }
    }

    /**
     * Only results for request code 51 are checked, and a denial shows a toast. A grant opens
     * nothing, so the avatar row has to be tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 51) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                ToastUtils.showCenter("缺少相应的权限");
            }
        }
    }

    /**
     * Moves the avatar chain forward: a camera result crops the saved file, a gallery result crops
     * the picked URI, and a crop result goes to setPicToView. A result code other than RESULT_OK
     * stops the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OPEN_CAMERA) {
                // The camera's result intent is not used; the photo is already in
                // mCurrentPhotoPath through EXTRA_OUTPUT.
                openCutting(Uri.fromFile(new File(mCurrentPhotoPath)));
            } else if (requestCode == REQUEST_OPEN_IMAGE) {
                openCutting(data.getData());
            } else if (requestCode == REQUEST_OPEN_CUTTING && data != null) {
                setPicToView(data);
            }
        }
    }

}
