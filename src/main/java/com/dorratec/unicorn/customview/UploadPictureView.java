/*
 * An upload tile made of an add area with a title, which gives way to the picture once one is
 * supplied. Tapping the add area runs a camera and storage permission check. When the check
 * passes, the listener is told to upload and is given the type number set on the tile. Choosing
 * and loading the picture happen on the listener's side, which then calls setImageDrawable or
 * works through getImageView.
 */
package com.dorratec.unicorn.customview;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.util.PermissionUtil;

public class UploadPictureView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for the inflater and for the permission check in onClick.
     */
    private Context context;

    private RelativeLayout actionAdd;
    private ImageView ivAdd;
    private TextView uploadTitle;
    private ImageView picture;

    /**
     * Both must pass PermissionUtil.checkPermissions before the upload callback runs.
     */
    private static String[] needPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Number chosen by the caller and echoed back in onUpload, so one listener can tell several
     * tiles apart; 0 unless set.
     */
    private int picturetype = 0;

    public interface OnLocalPictureListener {
        void onUpload(int type);
    }

    private OnLocalPictureListener onLocalPictureListener;


    public UploadPictureView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public UploadPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public UploadPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_upload_picture, this, true);

        ivAdd = rootView.findViewById(R.id.iv_add);
        uploadTitle = rootView.findViewById(R.id.tv_upload_text);
        picture = rootView.findViewById(R.id.iv_picture);

        actionAdd = rootView.findViewById(R.id.action_add);

        actionAdd.setOnClickListener(this);
    }

    public void setPicturetype(int pictureType) {
        this.picturetype = pictureType;
    }

    public void setTitle(String info) {
        uploadTitle.setText(info);
    }

    /**
     * Switches the tile from its empty state to showing the picture; nothing in this class
     * switches it back.
     */
    public void setImageDrawable(Drawable drawable) {
        uploadTitle.setVisibility(GONE);
        ivAdd.setVisibility(GONE);
        picture.setVisibility(VISIBLE);
        picture.setImageDrawable(drawable);
    }

    public ImageView getImageView() {
        return picture;
    }

    public void setOnLocalPictureListener(OnLocalPictureListener listener) {
        this.onLocalPictureListener = listener;
    }

    /**
     * Only the add area is given this listener, so it is the only id handled. When the permission
     * check returns false, no upload is asked for here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.action_add:
                if (PermissionUtil.checkPermissions(context, needPermissions)) {
                    onLocalPictureListener.onUpload(picturetype);
                }
                break;
        }
    }
}
