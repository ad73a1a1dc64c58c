/*
 * Shows the user's WeChat and Alipay collection QR pictures, lets the user pick replacements,
 * keeps the chosen file paths in the "picPath" preferences and uploads pictures to the server. On
 * start, stored paths are decoded off the main thread into the two image views. With no stored
 * WeChat path, the user's picture URLs are fetched from the server instead, and the pictures are
 * downloaded, saved as PNG files in the external cache and shown. loadPicUI records in canUpload
 * which pictures are on screen, and onActivityResult uses that state to choose which files to
 * upload after a new pick, then resets it. One wait dialog covers each decode and is tracked by
 * hasShow, so that back can close it.
 */
package com.veldarel.ifwApp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarel.ifwApp.bean.PicURL;
import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.Contants;
import com.veldarel.ifwApp.utils.PicUtil;
import com.image.activity.PhotoMainActivity;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.PicDao;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 我要收款
 */
public class GetMoneyActivity extends BaseActivity {
    /**
     * Points at the "picPath" file, whose keys weiPath and alipayPath hold the last saved or
     * picked picture for each service.
     */
    private SharedPreferences sharePreferences;
    /**
     * Shared by saveBitmap and onActivityResult; every change made through it is committed
     * straight away.
     */
    private SharedPreferences.Editor editor;
    private ImageView tv_pic_upload_weixin, tv_pic_upload_alipay;
    private TextView tv_wei, tv_alipay;
    /**
     * Absolute paths of the pictures on screen; initData and onActivityResult compare them with ""
     * to tell whether a picture is stored.
     */
    private String weiPath = "", alipayPath = "";
    /**
     * Records which pictures loadPicUI has shown since the last upload: NO, WEI, ALIPAY or TWO.
     * onActivityResult uploads only while it is greater than NO_PIC_UPLOAD, and then sets it back
     * to NO_PIC_UPLOAD.
     */
    private int canUpload = Contants.NO_PIC_UPLOAD;
    private IDialog dialog;
    /**
     * True from a loading task's onPreExecute to its onPostExecute, and onKeyDown reads it so back
     * can close the dialog. Several tasks can overlap, so the first to finish clears it while
     * another may still be running.
     */
    private boolean hasShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "我要收款";
        setContentView(R.layout.activity_get_money);
        super.onCreate(savedInstanceState);

        initView();
        addListener();
        initData();
        ActivityList.addActivity(this);
    }


    @Override
    protected void onDestroy() {
        weiPath = null;
        alipayPath = null;
        sharePreferences = null;
        editor.clear();
        editor = null;
        dialog = null;
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.onDestroy();
        ActivityList.removeActivity(this);
        System.gc();
    }

    private void initData() {
        // The two stored paths decide the start-up branches. A WeChat path means it is decoded
        // from the local file. Without one, the server copies of both pictures are fetched, and a
        // stored Alipay path is still decoded in the separate branch below.
        weiPath = sharePreferences.getString("weiPath", "");
        alipayPath = sharePreferences.getString("alipayPath", "");
        if (!weiPath.equals("")) {
            // Decoding runs in doInBackground; onPostExecute runs on the main thread, puts the
            // picture in its view and closes the dialog opened in onPreExecute.
            new AsyncTask<String, Void, Drawable>() {

                @Override
                protected Drawable doInBackground(String... params) {
                    String path = params[0];
                    return loadImage(path);
                }

                @Override
                protected void onPostExecute(Drawable result) {
                    loadPicUI(Contants.WEI_PIC_UPLOAD, result);
                    dialog.dismiss();
                    hasShow = false;
                }

                @Override
                protected void onPreExecute() {
                    dialog.show();
                    hasShow = true;
                }

            }.execute(weiPath);
        } else {
            final PicDao dao = PicDao.getInstance();
            // Read on the main thread, so the background task only uses the captured value.
            final int userid = DataClass.getUser(getApplicationContext()).getID();
            // The URL lookup and the downloads run off the main thread; [0] is WeChat's picture,
            // [1] Alipay's, null where there is none or its download failed.
            new AsyncTask<Void, Void, Bitmap[]>() {

                @Override
                protected Bitmap[] doInBackground(Void... params) {
                    Bitmap[] bitmaps = new Bitmap[2];
                    PicURL picUrl = dao.getBitmapURL(userid);
                    if (picUrl == null) return bitmaps;
                    // A null or empty server path leaves that slot null, so onPostExecute neither
                    // saves nor shows that picture.
                    if (picUrl.getWechatpay() != null && !picUrl.getWechatpay().equals("")) {
                        // The download address is HttpRequest.PICURL with the server path
                        // appended.
                        bitmaps[0] = dao.getHttpBitmap(HttpRequest.PICURL + picUrl.getWechatpay());
                    }
                    if (picUrl.getAlipay() != null && !picUrl.getAlipay().equals("")) {
                        bitmaps[1] = dao.getHttpBitmap(HttpRequest.PICURL + picUrl.getAlipay());
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    if (dialog == null) return; // the screen was closed meanwhile
                    if (bitmaps[0] != null) downloadNewPic("WX", bitmaps[0]);
                    if (bitmaps[1] != null) downloadNewPic("AL", bitmaps[1]);
                }
            }.execute();
        }


        // Independent of the WeChat branch, so with both paths stored two decode tasks run and may
        // overlap under the one dialog.
        if (!alipayPath.equals("")) {
            new AsyncTask<String, Void, Drawable>() {

                @Override
                protected Drawable doInBackground(String... params) {
                    String path = params[0];
                    return loadImage(path);
                }

                @Override
                protected void onPostExecute(Drawable result) {
                    loadPicUI(Contants.ALIPAY_PIC_UPLOAD, result);
                    dialog.dismiss();
                    hasShow = false;
                }

                @Override
                protected void onPreExecute() {
                    dialog.show();
                    hasShow = true;
                }
            }.execute(alipayPath);
        }


        ColorStateList redColors = ColorStateList.valueOf(Color.RED);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("支付宝收款二维码");
        // The span also sets the size to 60 and covers the first three characters, the service
        // name; SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take the same
        // style.
        spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 60, redColors, null), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置字体颜色
        tv_alipay.setText(spanBuilder);


        ColorStateList greenColors = ColorStateList.valueOf(0XFF007700);
        SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder("微信收款二维码");
        // Same styling for the WeChat label, over its first two characters, which are the service
        // name.
        spanBuilder2.setSpan(new TextAppearanceSpan(null, 0, 60, greenColors, null), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置字体颜色
        tv_wei.setText(spanBuilder2);
    }

    /**
     * Saves a downloaded picture under a name taken from the current time in milliseconds, so a
     * clock reading of 1500 gives "1500.png". saveBitmap writes the file and stores its path under
     * the matching preference key, and the picture is then decoded back from that file into its
     * view. Any type other than "WX" is handled as Alipay.
     */
    private void downloadNewPic(String type, Bitmap bitmap) {
        if (type.equals("WX")) {
            String picName = String.valueOf(new Date().getTime()) + ".png";
            saveBitmap(bitmap, "WX", picName);
            final File f = new File(getExternalCacheDir(), picName);

            // The on-screen path is switched to the saved file, so a later upload sends this file.
            weiPath = f.getAbsolutePath();
            new AsyncTask<String, Void, Drawable>() {

                @Override
                protected Drawable doInBackground(String... params) {
                    String path = params[0];
                    return loadImage(path);
                }

                @Override
                protected void onPostExecute(Drawable result) {
                    loadPicUI(Contants.WEI_PIC_UPLOAD, result);
                    dialog.dismiss();
                    hasShow = false;
                }

                @Override
                protected void onPreExecute() {
                    dialog.show();
                    hasShow = true;
                }

            }.execute(f.getAbsolutePath());
        } else {

            String picName = String.valueOf(new Date().getTime()) + ".png";
            saveBitmap(bitmap, "AL", picName);
            final File f = new File(getExternalCacheDir(), picName);

            alipayPath = f.getAbsolutePath();
            new AsyncTask<String, Void, Drawable>() {

                @Override
                protected Drawable doInBackground(String... params) {
                    String path = params[0];
                    return loadImage(path);
                }

                @Override
                protected void onPostExecute(Drawable result) {
                    loadPicUI(Contants.ALIPAY_PIC_UPLOAD, result);
                    dialog.dismiss();
                    hasShow = false;
                }

                @Override
                protected void onPreExecute() {
                    dialog.show();
                    hasShow = true;
                }

            }.execute(f.getAbsolutePath());
        }
    }

    /**
     * Writes bm as PNG into the external cache, replacing a file of the same name, then commits
     * the file's absolute path under weiPath for "WX" or alipayPath for any other type. PNG is
     * lossless, so the quality value of 90 does not change the output, and exceptions from the
     * write are only printed.
     */
    private void saveBitmap(Bitmap bm, String type, String picName) {
        File f = new File(getExternalCacheDir(), picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (type.equals("WX")) {
            editor.putString("weiPath", f.getAbsolutePath());
        } else {
            editor.putString("alipayPath", f.getAbsolutePath());
        }
        // commit writes synchronously on the calling thread, which for the download path is the
        // main thread through onPostExecute.
        editor.commit();
    }

    private void addListener() {
        tv_pic_upload_weixin.setOnClickListener(this);
        tv_pic_upload_alipay.setOnClickListener(this);

        title_logo.setOnClickListener(this);
    }

    private void initView() {
        tv_pic_upload_weixin = (ImageView) findViewById(R.id.tv_pic_upload_weixin);
        tv_pic_upload_alipay = (ImageView) findViewById(R.id.tv_pic_upload_alipay);
        tv_wei = (TextView) findViewById(R.id.tv_wei);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        sharePreferences = getSharedPreferences("picPath", MODE_PRIVATE);
        editor = sharePreferences.edit();
        // Created once and shared by every loading task in this screen.
        dialog = new WaitDialog2();
        dialog.create(this);
        dialog.canCancel(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back during a load only closes the dialog and keeps the screen, and back without a load
        // finishes it; both return true, so the system does not handle back a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && hasShow) {
            dialog.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Clicks for which cu.isDouble() is true are ignored.
        if (!cu.isDouble()) {
            int id = v.getId();
            // Both picture views open the same picker with "num" set to 1, and only the request
            // code tells onActivityResult which service the result is for.
            Intent intent = new Intent(GetMoneyActivity.this, PhotoMainActivity.class);
            intent.putExtra("num", 1);
            switch (id) {
                case R.id.tv_pic_upload_alipay:
                case R.id.tv_alipay:
                    startActivityForResult(intent, Contants.SELECT_IMAGE_ALIPAY);
                    break;
                case R.id.tv_pic_upload_weixin:
                case R.id.tv_wei:
                    startActivityForResult(intent, Contants.SELECT_IMAGE_WEI);
                    break;
                case R.id.title_logo:
                    finish();
                    break;
            }
        }
    }

    /**
     * Called from background tasks at start-up, and on the main thread through loadPic after a
     * pick.
     */
    private Drawable loadImage(String path) {
        return PicUtil.getimage(path);
    }

    /**
     * Sets the picture and advances canUpload. Showing WeChat moves NO to WEI and ALIPAY to TWO,
     * and showing Alipay moves NO to ALIPAY and WEI to TWO; showing a picture already counted
     * leaves the state as it is.
     */
    private void loadPicUI(int type, Drawable draw) {
        if (type == Contants.WEI_PIC_UPLOAD) {
            tv_pic_upload_weixin.setImageDrawable(draw);
            tv_pic_upload_weixin.setScaleType(ImageView.ScaleType.FIT_XY);
            if (canUpload == Contants.NO_PIC_UPLOAD) {
                canUpload = Contants.WEI_PIC_UPLOAD;
            } else if (canUpload == Contants.ALIPAY_PIC_UPLOAD) {
                canUpload = Contants.TWO_PIC_UPLOAD;
            }
        } else if (type == Contants.ALIPAY_PIC_UPLOAD) {
            tv_pic_upload_alipay.setImageDrawable(draw);
            tv_pic_upload_alipay.setScaleType(ImageView.ScaleType.FIT_XY);
            if (canUpload == Contants.NO_PIC_UPLOAD) {
                canUpload = Contants.ALIPAY_PIC_UPLOAD;
            } else if (canUpload == Contants.WEI_PIC_UPLOAD) {
                canUpload = Contants.TWO_PIC_UPLOAD;
            }
        }
    }


    /**
     * @param type 1代表取出微信图片   2代表取出支付宝图片   其他值取出全部图片
     */
    private void loadPic(int type) {
        // Any type other than the two upload constants loads both pictures by calling itself once
        // for each service.
        if (type == Contants.WEI_PIC_UPLOAD) {
            Drawable draw = loadImage(weiPath);
            loadPicUI(type, draw);
        } else if (type == Contants.ALIPAY_PIC_UPLOAD) {
            Drawable draw = loadImage(alipayPath);
            loadPicUI(type, draw);
        } else {
            loadPic(Contants.WEI_PIC_UPLOAD);
            loadPic(Contants.ALIPAY_PIC_UPLOAD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Contants.SELECT_IMAGE_WEI:
                if (data != null) {
                    // The first returned path replaces the current one; a missing or empty list
                    // keeps the previous path, which is then checked on disk again.
                    List<String> imageList = data.getStringArrayListExtra("imageList");
                    if (imageList != null && imageList.size() > 0) {
                        weiPath = imageList.get(0);
                    }
                    File file = new File(weiPath);
                    // Only an existing file is stored and shown, so only then can loadPicUI raise
                    // canUpload for this pick.
                    if (file.exists()) {
                        editor.putString("weiPath", weiPath);
                        loadPic(Contants.WEI_PIC_UPLOAD);
                        editor.commit();
                    }
                    // At WEI only the WeChat file is sent, and at TWO both files are sent, WeChat
                    // first; any other state sends nothing from this branch.
                    if (canUpload > Contants.NO_PIC_UPLOAD) {
                        final String uploadUrl = HttpRequest.URL + "uploadFile.ashx?action=uploadimages&userId="
                                + DataClass.getUser(getApplicationContext()).getID();
                        // Copied into finals for the thread, since canUpload, weiPath and
                        // alipayPath can change before the thread runs.
                        final int upload = canUpload, userId = DataClass.getUser(this).getID();
                        final File weiFile = new File(weiPath), alipayFile = new File(alipayPath);
                        // The uploads run off the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                PicDao picDao = PicDao.getInstance();
                                if (upload == Contants.WEI_PIC_UPLOAD) {
                                    picDao.uploadFile(Contants.WEI_PIC_UPLOAD, weiFile, userId, uploadUrl);
                                } else if (upload == Contants.TWO_PIC_UPLOAD) {
                                    picDao.uploadFile(Contants.WEI_PIC_UPLOAD, weiFile, userId, uploadUrl);
                                    picDao.uploadFile(Contants.ALIPAY_PIC_UPLOAD, alipayFile, userId, uploadUrl);
                                }
                            }
                        }.start();
                        // Reset as soon as the thread starts, not when its uploads finish, so the
                        // next pick counts from NO_PIC_UPLOAD again.
                        canUpload = Contants.NO_PIC_UPLOAD;
                    }
                }
                break;
            case Contants.SELECT_IMAGE_ALIPAY:
                if (data != null) {
                    List<String> imageList = data.getStringArrayListExtra("imageList");
                    if (imageList != null && imageList.size() > 0) {
                        alipayPath = imageList.get(0);
                    }

                    File file = new File(alipayPath);
                    if (file.exists()) {
                        editor.putString("alipayPath", alipayPath);
                        loadPic(Contants.ALIPAY_PIC_UPLOAD);
                        editor.commit();
                    }


                    // Mirrors the WeChat case: at ALIPAY only the Alipay file is sent, and at TWO
                    // both are sent, WeChat first.
                    if (canUpload > Contants.NO_PIC_UPLOAD) {
                        final String uploadUrl = HttpRequest.URL + "uploadFile.ashx?action=uploadimages&userId="
                                + DataClass.getUser(this).getID();
                        final int upload = canUpload, userId = DataClass.getUser(this).getID();
                        final File weiFile = new File(weiPath), alipayFile = new File(alipayPath);
                        // The uploads run off the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                PicDao picDao = PicDao.getInstance();
                                if (upload == Contants.ALIPAY_PIC_UPLOAD) {
                                    picDao.uploadFile(Contants.ALIPAY_PIC_UPLOAD, alipayFile, userId, uploadUrl);
                                } else if (upload == Contants.TWO_PIC_UPLOAD) {
                                    picDao.uploadFile(Contants.WEI_PIC_UPLOAD, weiFile, userId, uploadUrl);
                                    picDao.uploadFile(Contants.ALIPAY_PIC_UPLOAD, alipayFile, userId, uploadUrl);
                                }
                            }
                        }.start();
                        canUpload = Contants.NO_PIC_UPLOAD;
                    }
                }
                break;
        }
    }


}
