/*
 * Runs a full-screen camera screen for a list of photo slots. The slots are parsed from the
 * "images" JSON extra and shown in a horizontal strip, where the user picks one and takes or
 * retakes its photo. Each picture goes from takePhoto through mPictureCallback into takeSuccess,
 * which renders watermark text, scales and stamps the image, writes a JPEG under the formbackup
 * directory, fills the selected slot and moves the selection on. dataList, the 1-based index,
 * localCount and slotCount, and the watermark settings read from the "signature" extra are shared
 * by every handler. Both back paths and takeSuccess serialize dataList to the same JSON shape.
 * onPause releases the camera and onResume reopens it.
 */
package com.galvetor.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.galvetor.camera.adapter.BaseRecyclerAdapter;
import com.galvetor.camera.adapter.MyMainAdapter;
import com.galvetor.camera.bea.EmptyService;
import com.galvetor.camera.bea.PhotoBean;
import com.galvetor.camera.camera.CameraProxy;
import com.galvetor.camera.glsurfaceview.CameraGLSurfaceView;
import com.galvetor.camera.widget.Loading_view;
import com.watermark.androidwm.bean.WatermarkText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivityNew extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<PhotoBean> dataList;
    private CameraGLSurfaceView camera;
    private Context mContext;
    /**
     * JSON and text extras read in initData; caseNo is also the key under which takeSuccess stores
     * the serialized slot list through SPUtil.
     */
    private String images, signature, title, pageUrl, caseNo;
    private boolean signatureFlag;
    private ImageView bg_image, swImage, light_camera;
    private TextView titleTx, csTx, showInfo, turnTx, turnOnTx, turnAutoTx, gfTx, backTx;
    private Button shutter, addBtn;
    private CameraProxy mCameraProxy;
    /**
     * index is the 1-based position of the selected slot in dataList, so dataList.get(index - 1)
     * is the current slot; quality is the JPEG quality used when writing the photo file,
     * defaulting to 100.
     */
    private int index, routeType, quality;
    private RelativeLayout camera_preview;
    private double lat = 0.0, lon = 0.0;
    private LocationService locationService;
    /**
     * Holds the last JSON built from dataList, or an empty string when the list is empty; the back
     * handlers and takeSuccess each rebuild it before use.
     */
    private String resultData = "";
    private boolean isAlbum;
    private WebView gfWb;
    private SPUtil spUtil;
    private LinearLayout sw_ll, lin_ll, swc_ll;
    private MyMainAdapter myMainAdapter;
    Loading_view dialog;
    Typeface typeface;
    /**
     * When true and qualityAlbum is above zero, takeSuccess also saves the unscaled, unwatermarked
     * original to the gallery.
     */
    boolean saveAlbum;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the service is started again each time the screen becomes
        // visible; onDestroy stops it.
        startEmptyService();
    }

    private void startEmptyService() {
        // Only API 26 and above starts the service as a foreground service; below that nothing is
        // started here, while stopEmptyService is still called unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, EmptyService.class));
        }
    }

    private void stopEmptyService() {
        stopService(new Intent(this, EmptyService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_itemnew);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;

        initViews();
    }

    private void initViews() {
        // initData runs inside this method and fills dataList, index, the counters and the
        // watermark settings. Everything after it (adapter, title, button labels) reads those
        // values, so it must stay ahead of them.
        spUtil = new SPUtil(this);
        camera = findViewById(R.id.camera_view);
        mCameraProxy = camera.getCameraProxy();
        lat = Applications.lat;
        lon = Applications.lon;
        bg_image = findViewById(R.id.bg_image);
        titleTx = findViewById(R.id.photo_title);
        csTx = findViewById(R.id.cs);
        showInfo = findViewById(R.id.show_info);
        backTx = findViewById(R.id.back);
        turnTx = findViewById(R.id.turn);
        turnOnTx = findViewById(R.id.turn_off);
        turnAutoTx = findViewById(R.id.turn_auto);
        gfTx = findViewById(R.id.gf);
        addBtn = findViewById(R.id.add_btn);
        swImage = findViewById(R.id.swtich_camera);
        light_camera = findViewById(R.id.light_camera);
        camera_preview = findViewById(R.id.content);
        sw_ll = findViewById(R.id.sw_ll);
        lin_ll = findViewById(R.id.lin_ll);
        swc_ll = findViewById(R.id.swtich_ll);
        recyclerView = findViewById(R.id.recyclerview);
        dataList = new ArrayList<>();
        initData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        myMainAdapter = new MyMainAdapter(this);
        myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
        // The adapter selects by 0-based position while index is 1-based, so index 1 selects
        // position 0.
        myMainAdapter.setSelect(index - 1);
        gfTx.setVisibility(View.GONE);
        // index comes from the intent and can point past the list, for example 9 with two
        // images, so list access here is guarded by this range check.
        if (index <= dataList.size() && index > 0) {
            // A local file path shows the saved picture with the live preview hidden; an http URL
            // shows the preview. An empty img, as on the placeholder, matches neither branch, so
            // the views keep their layout visibility.
            if (!dataList.get(index - 1).getImg().startsWith("http") && !dataList.get(index - 1).getImg().equals("")) {
                addBtn.setText("重拍");
                bg_image.setVisibility(View.VISIBLE);
                camera.setVisibility(View.GONE);
                // decodeFile returns null for a missing or unreadable file, and then bg_image
                // keeps whatever it showed before.
                Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(index - 1).getImg());
                if (bitmap != null)
                    bg_image.setImageBitmap(bitmap);
            } else if (dataList.get(index - 1).getImg().startsWith("http") && !dataList.get(index - 1).getImg().equals("")) {
                bg_image.setVisibility(View.GONE);
                camera.setVisibility(View.VISIBLE);
            }
            recyclerView.scrollToPosition(index - 1);
        }
        recyclerView.setAdapter(myMainAdapter);
        // A first press while the preview is hidden only brings the preview back; a press with the
        // preview showing takes a picture. timeStart marks the press and later feeds photoTime and
        // totalTime, and the loading dialog opened here is dismissed at the start of takeSuccess.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera.getVisibility() == View.GONE) {
                    bg_image.setVisibility(View.GONE);
                    camera.setVisibility(View.VISIBLE);
                } else {
                    if (!OSUtils.isDoubleClick()) {
                        showLoading("");
                        timeStart = System.currentTimeMillis();
                        takePhoto();
                    }
                }
            }
        });

        myMainAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // index becomes position + 1. For example, with three entries, tapping position 2
                // gives index 3, which equals the size, so the placeholder is selected and the
                // preview is shown instead of a saved image.
                myMainAdapter.setSelect(position);
                if (dataList.get(position).getImg().startsWith("http")) {
                    index = position + 1;
                    addBtn.setText("新增");
                    bg_image.setVisibility(View.GONE);
                    camera.setVisibility(View.VISIBLE);
                    gfTx.setText("规范");
                } else {
                    index = position + 1;
                    if (index == dataList.size()) {
                        addBtn.setText("新增");
                        bg_image.setVisibility(View.GONE);
                        camera.setVisibility(View.VISIBLE);
                    } else {
                        addBtn.setText("重拍");
                        bg_image.setVisibility(View.VISIBLE);
                        camera.setVisibility(View.GONE);
                        Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(position).getImg());
                        if (bitmap != null)
                            bg_image.setImageBitmap(bitmap);
                    }
                    // gfTx stays hidden in both branches; only its text changes here, and that
                    // text alone decides what a click on gfTx does.
                    if (dataList.get(position).getImg().equals("")) {
                        gfTx.setVisibility(View.GONE);
                    } else {
                        gfTx.setVisibility(View.GONE);
                        if (dataList.get(position).getName().equals("新增照片"))
                            gfTx.setText("删除");
                        else
                            gfTx.setText("规范");
                    }
                }
            }
        });

        // Toggles the flash menu sw_ll; while the menu is open, the flash label and title are
        // hidden so the menu has the space. lin_ll below does exactly the same.
        light_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_ll.getVisibility() == View.GONE) {
                    sw_ll.setVisibility(View.VISIBLE);
                    showInfo.setVisibility(View.GONE);
                    titleTx.setVisibility(View.GONE);
                } else {
                    sw_ll.setVisibility(View.GONE);
                    showInfo.setVisibility(View.VISIBLE);
                    titleTx.setVisibility(View.VISIBLE);
                }
            }
        });

        lin_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_ll.getVisibility() == View.GONE) {
                    sw_ll.setVisibility(View.VISIBLE);
                    showInfo.setVisibility(View.GONE);
                    titleTx.setVisibility(View.GONE);
                } else {
                    sw_ll.setVisibility(View.GONE);
                    showInfo.setVisibility(View.VISIBLE);
                    titleTx.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows the title with the counts from initData. For example, two local slots and one http
        // slot, all named, give "title 2/3".
        titleTx.setText(title + " " + localCount + "" + "/" + slotCount);

        // Sets the label and icon from the proxy's current flash mode string. "torch" gets the off
        // label but leaves the icon as the layout set it.
        if (mCameraProxy.getFlash().equals("off")) {
            showInfo.setText("关闭");
            light_camera.setImageResource(R.mipmap.flash_pf);
        } else if (mCameraProxy.getFlash().equals("on")) {
            showInfo.setText("开启");
            light_camera.setImageResource(R.mipmap.flash_on);
        } else if (mCameraProxy.getFlash().equals("auto")) {
            showInfo.setText("自动");
            light_camera.setImageResource(R.mipmap.flash_auto);
        } else if (mCameraProxy.getFlash().equals("torch")) {
            showInfo.setText("关闭");
        }

        //切换前后摄像头
        swImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is restarted on the GL view's surface texture right after switching,
                // so the new camera shows immediately; swc_ll below runs the same two calls.
                mCameraProxy.switchCamera();
                mCameraProxy.startPreview(camera.getSurfaceTexture());
            }
        });

        swc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraProxy.switchCamera();
                mCameraProxy.startPreview(camera.getSurfaceTexture());
            }
        });

        // Each flash option closes the menu, restores the label and title, sets the proxy's flash
        // by code and updates the icon. Here code 0 pairs with the on label, code 2 with auto and
        // code 1 with off.
        turnOnTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);
                showInfo.setText("开启");
                mCameraProxy.setFlash(0);
                light_camera.setImageResource(R.mipmap.flash_on);
            }
        });

        turnAutoTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);
                showInfo.setText("自动");
                mCameraProxy.setFlash(2);
                light_camera.setImageResource(R.mipmap.flash_auto);
            }
        });

        turnTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);
                showInfo.setText("关闭");
                mCameraProxy.setFlash(1);
                light_camera.setImageResource(R.mipmap.flash_pf);
            }
        });

        gfTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the button's current text: "规范" opens the standard page, "删除"
                // deletes the selected slot, and any other text, including empty, does nothing.
                if (gfTx.getText().equals("规范")) {
                    Log.e("gf", "规范");
                    setGo();
                } else if (gfTx.getText().equals("删除")) {
                    Log.e("gf", "删除");
                    deletePic(index);
                }
            }
        });

        backTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                // size() is checked first, but dataList is assigned in initViews before any click
                // can happen, so the null test never decides anything here.
                if (dataList.size() > 0 && dataList != null) {
                    JSONArray jsonArray = new JSONArray();
                    // The loop stops before the last entry, which initData and takeSuccess place
                    // as the "新增照片" placeholder, so the placeholder is not returned. For example,
                    // [A, B, placeholder] gives a two-element array. A JSONException drops only
                    // the entry being built.
                    for (int i = 0; i < dataList.size() - 1; i++) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("img", dataList.get(i).getImg());
                            jsonObject1.put("name", dataList.get(i).getName());
                            jsonObject1.put("type", dataList.get(i).getType());
                            jsonObject1.put("id", dataList.get(i).getId());
                            jsonObject1.put("originType", dataList.get(i).getOriginType());
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("lat", dataList.get(i).getLat());
                            jsonObject2.put("lon", dataList.get(i).getLon());
                            jsonObject2.put("address", dataList.get(i).getAddress());
                            jsonObject2.put("date", dataList.get(i).getCurrentDate());
                            jsonObject2.put("isNet", dataList.get(i).isNet());
                            jsonObject2.put("photoTime", dataList.get(i).getPhotoTime());
                            jsonObject2.put("totalTime", dataList.get(i).getTotalTime());
                            jsonObject1.put("disconnectionData", jsonObject2);
                            jsonArray.put(jsonObject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultData = jsonArray.toString();

                } else {
                    resultData = "";
                }
                Log.e("resultDate", resultData);
                intent1.putExtra("result", resultData);
                // The result code is RESULT_CANCELED, so the caller has to read the
                // "result" extra rather than check for RESULT_OK. The extra is an empty string
                // when the list is empty.
                setResult(RESULT_CANCELED, intent1);
                finish();
            }
        });
    }

    private void setGo() {
        // Appends the 1-based index to the page URL, so index 2 opens pageUrl + "#standard2".
        startActivity(new Intent(this, StartBiActivity.class).putExtra("url", pageUrl + "#standard" + index));
    }

    /**
     * Removes the 1-based slot index and only acts for 1 through dataList.size(). After removal,
     * the adapter is refreshed and index is rebuilt from the adapter's selected position, so the
     * following labels describe whatever slot that selection now points at.
     */
    private void deletePic(int index) {
        if (dataList != null && dataList.size() > 0 && index <= dataList.size()) {
            if (index > 0) {
                dataList.remove(index - 1);
                bg_image.setVisibility(View.GONE);
                camera.setVisibility(View.VISIBLE);
                myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
                Log.e("select_index", myMainAdapter.getSelectPos() + "");
                this.index = myMainAdapter.getSelectPos() + 1;
                // Three cases set the labels: the empty placeholder gets "新增"; an added photo with
                // a file gets "删除" and "重拍"; a named slot with a file gets "规范" and "重拍". An empty
                // named slot matches none, so the labels keep their earlier text.
                if (dataList.get(this.index - 1).getImg().equals("") && dataList.get(this.index - 1).getName().equals("新增照片")) {
                    gfTx.setText("");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("新增");
                } else if (!dataList.get(this.index - 1).getImg().equals("") && dataList.get(this.index - 1).getName().equals("新增照片")) {
                    gfTx.setText("删除");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("重拍");
                } else if (!dataList.get(this.index - 1).getImg().equals("") && !dataList.get(this.index - 1).getName().equals("新增照片")) {
                    gfTx.setText("规范");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("重拍");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent1 = new Intent();
        if (dataList.size() > 0 && dataList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < dataList.size() - 1; i++) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("img", dataList.get(i).getImg());
                    jsonObject1.put("name", dataList.get(i).getName());
                    jsonObject1.put("type", dataList.get(i).getType());
                    jsonObject1.put("id", dataList.get(i).getId());
                    jsonObject1.put("originType", dataList.get(i).getOriginType());
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("lat", dataList.get(i).getLat());
                    jsonObject2.put("lon", dataList.get(i).getLon());
                    jsonObject2.put("address", dataList.get(i).getAddress());
                    jsonObject2.put("date", dataList.get(i).getCurrentDate());
                    jsonObject2.put("isNet", dataList.get(i).isNet());
                    jsonObject2.put("photoTime", dataList.get(i).getPhotoTime());
                    jsonObject2.put("totalTime", dataList.get(i).getTotalTime());
                    jsonObject1.put("disconnectionData", jsonObject2);
                    jsonArray.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            resultData = jsonArray.toString();

        } else {
            resultData = "";
        }
        Log.e("resultDate", resultData);
        intent1.putExtra("result", resultData);
        setResult(RESULT_CANCELED, intent1);
        super.onBackPressed();

    }

    /**
     * Number of named slots read in initData, excluding the placeholder; only initData changes it,
     * so adding photos never raises the denominator of the title.
     */
    int slotCount = 0;
    /**
     * Directory on the external storage root where takeSuccess writes each photo as <millisecond
     * timestamp>.jpg.
     */
    String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "formbackup";

    private void initData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // One timestamp string taken at launch, stamped on every parsed bean and on the
        // placeholder.
        final String currentData = simpleDateFormat.format(date);
        Intent intent = getIntent();
        images = intent.getStringExtra("images");
        // No images is an empty list, so dataList gets the placeholder alone.
        if (TextUtils.isEmpty(images))
            images = "[]";
        caseNo = intent.getStringExtra("caseNo");
        signature = intent.getStringExtra("signature");
        title = intent.getStringExtra("title");
        pageUrl = intent.getStringExtra("pageUrl");
        signatureFlag = intent.getBooleanExtra("signatureFlag", false);
        routeType = intent.getIntExtra("routeType", 0);
        quality = intent.getIntExtra("quality", 100);
        index = intent.getIntExtra("index", 0);
        saveAlbum = intent.getBooleanExtra("saveAlbum", false);
        // The extra defaults to 0 here, overriding the field's initial value of 50 whenever
        // initData runs, so album saving is off unless the caller passes a positive value.
        qualityAlbum = intent.getIntExtra("qualityAlbum", 0);
        Log.e("index", "dex" + index);
        // A missing "index" extra reads as 0 and becomes 1, the first slot.
        if (index == 0)
            index = index + 1;


        // A parse error partway through keeps the beans read so far, without a placeholder.
        if (!TextUtils.isEmpty(images)) {
            try {
                JSONArray jsonArray = new JSONArray(images);
                for (int i = 0; i < jsonArray.length(); i++) {
                    PhotoBean bean = new PhotoBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // id, img, name and type are required: a missing key throws and ends the loop.
                    // originType falls back to "1" and isNet to false. Location, address and date
                    // come from Applications and currentData, not from the input JSON.
                    bean.setId(jsonObject.getInt("id"));
                    bean.setImg(jsonArray.getJSONObject(i).getString("img"));
                    bean.setName(jsonArray.getJSONObject(i).getString("name"));
                    if(jsonArray.getJSONObject(i).isNull("originType")){
                        bean.setOriginType("1");
                    }else {
                        bean.setOriginType(jsonArray.getJSONObject(i).getString("originType"));
                    }

                    // localCount counts slots whose img is not a remote "http" URL. slotCount counts
                    // named slots, excluding placeholders.
                    if (!jsonArray.getJSONObject(i).getString("img").startsWith("http")) {
                        localCount++;
                    }
                    if (!jsonArray.getJSONObject(i).getString("name").equals("新增照片")) {
                        slotCount++;
                    }
                    bean.setType(jsonArray.getJSONObject(i).getInt("type"));
                    if(!jsonArray.getJSONObject(i).isNull("disconnectionData")){
                        if(!jsonArray.getJSONObject(i).getJSONObject("disconnectionData").isNull("isNet")){
                            bean.setNet(jsonArray.getJSONObject(i).getJSONObject("disconnectionData").getBoolean("isNet"));
                        }else {
                            bean.setNet(false);
                        }

                    }else {
                        bean.setNet(false);
                    }
                    bean.setPhotostate("");
                    bean.setLat(Applications.lat + "");
                    bean.setLon(Applications.lon + "");
                    bean.setAddress(Applications.address + "");
                    bean.setCurrentDate(currentData);
                    bean.setTotalTime(0);
                    bean.setPhotoTime(0);
                    dataList.add(bean);
                }
                // The trailing placeholder takes id size + 1 (for example 3 after two parsed
                // entries), an empty img, type 2 and the "新增照片" name that other code tests for.
                PhotoBean bean = new PhotoBean();
                bean.setId(dataList.size() + 1);
                bean.setImg("");
                bean.setName("新增照片");
                bean.setType(2);
                bean.setPhotostate("");
                bean.setLat(Applications.lat + "");
                bean.setLon(Applications.lon + "");
                bean.setAddress(Applications.address + "");
                bean.setCurrentDate(currentData);
                bean.setTotalTime(0);
                bean.setPhotoTime(0);
                bean.setOriginType("1");
                bean.setNet(false);
                dataList.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every key is optional: a missing key keeps the field default (color "#FFFFFF", size 0,
        // positions "", family ""). The key "contnet" is read as spelled. A JSONException stops at
        // the failing key and keeps the values set before it.
        if (!TextUtils.isEmpty(signature)) {
            try {
                JSONObject jsonObject = new JSONObject(signature);
                if (!jsonObject.isNull("securityName")) {
                    securityName = jsonObject.getString("securityName");
                }
                if (!jsonObject.isNull("contnet")) {
                    JSONObject content = jsonObject.getJSONObject("contnet");
                    contentLines.clear();
                    contentLines.addAll(ImageUtil.getContentLines(content));
                }

                if (!jsonObject.isNull("color")) {
                    color = jsonObject.getString("color");
                }
                if (!jsonObject.isNull("size")) {
                    size = jsonObject.getInt("size");
                }
                if (!jsonObject.isNull("position"))
                    positions = jsonObject.getString("position");
                if (!jsonObject.isNull("family")) {
                    family = jsonObject.getString("family");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (signatureFlag) {
                // The background bitmap is built once per launch only when signatureFlag is set,
                // reused for every photo, and recycled in onDestroy.
                bgs = ImageUtil.getSyBgBitmap(mContext, 450, 450, 30, -45, securityName);
            }
        }


    }


    /**
     * Set true at the start of takeSuccess.
     */
    boolean photoTaken = false;
    /**
     * Counted in initData over every parsed entry, then recounted in takeSuccess over dataList
     * without its last entry.
     */
    int localCount = 0;

    private void takePhoto() {
        // The picture arrives asynchronously in mPictureCallback.onPictureTaken, which rotates it
        // and passes it to takeSuccess.
        mCameraProxy.takePicture(mPictureCallback);
        Log.e("photo", "take~~~~~~~~~~~~~~~~~");
    }

    int qualityAlbum = 50;

    /**
     * Builds the watermark text and renders csTx off-screen twice: left-aligned into bmp for the
     * left corners and right-aligned into bmp2 for the right corners. It then scales the photo,
     * stamps it, writes the JPEG, fills the slot, advances index, refreshes the UI and recycles
     * the bitmaps. Last, it stores the serialized list under caseNo.
     */
    public void takeSuccess(Bitmap bitmap) {
        photoTaken = true;
        dismissLoading();
        File dir = new File(dirpath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level; its parent is the external storage root
            // itself.
            dir.mkdir();
        }
        long timestamp = System.currentTimeMillis();
        File photo = new File(dir, timestamp + ".jpg");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        final String currentData = simpleDateFormat.format(date);
        try {
            String cont = "";
            // Text is built only with a network and signatureFlag. Otherwise cont stays empty,
            // csTx is drawn transparent, bmp and bmp2 stay null, and no text watermark is stamped.
            if (NetworkUtils.isNetWorkAvailable(this) && signatureFlag) {
                for (int i = 0; i < contentLines.size(); i++) {
                    Log.e("shuiyin", contentLines.get(i));
                    if (!TextUtils.isEmpty(contentLines.get(i)))
                        cont = cont + contentLines.get(i) + "\n";
                }
                // Non-empty content lines come first, each ending in a newline, then the camera
                // line with the time, the address and the lng/lat line. For example, lines ["A",
                // ""] give "A\n(相机)<time>\n<address>\nlng:… ; lat:…\n".
                cont = cont + "(相机)" + currentData + "\n"
                        + Applications.address + "\n"
                        + "lng:" + Applications.lon + " ; " + "lat:" + Applications.lat + "\n";
                csTx.setTextColor(Color.parseColor(color));
            } else {
                csTx.setTextColor(Color.TRANSPARENT);
            }
            Log.e("cont", cont);
            csTx.setText(cont);
            if (!TextUtils.isEmpty(family)) {
                Typeface typeface = Typeface.createFromAsset(BMapManager.getContext().getAssets(), "widget/res/" + family);
                csTx.setTypeface(typeface);
            }

            csTx.setGravity(Gravity.LEFT);
            // The text size is computed by ImageUtil from the photo bitmap and the configured
            // size, so the rendered text depends on the captured image's dimensions.
            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, bitmap, size));
            csTx.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED lets csTx take its natural text size, and laying it out
            // at 0,0 makes the drawing cache cover exactly that text, even though the view is not
            // laid out on screen.
            csTx.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx.getMeasuredHeight());
            Bitmap bmp = null;
            if (!cont.equals(""))
                bmp = Bitmap.createBitmap(csTx.getDrawingCache());
            // The second pass repeats the render with right gravity so the lines align to the
            // right edge for the right-hand corners.
            csTx.setText(cont);
            csTx.setGravity(Gravity.RIGHT);
            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, bitmap, size));
            csTx.setDrawingCacheEnabled(true);
            csTx.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx.getMeasuredHeight());
            Bitmap bmp2 = null;
            if (!cont.equals(""))
                bmp2 = Bitmap.createBitmap(csTx.getDrawingCache());
            csTx.destroyDrawingCache(); // 释放资源
            FileOutputStream fos = new FileOutputStream(photo);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Log.e("ttttt", "w:" + w + "h:" + h);
            // scale makes the shorter side 900 px. A 4000x3000 photo gives scale 0.3, newW 1200
            // and newH 900, and the text bitmaps shrink by the same 0.3 so they stay in
            // proportion; both branches of each if below scale identically.
            float scale = 900f / (w > h ? h : w);
            int newW = (int) (w * scale);
            int newH = (int) (h * scale);
            if (bmp != null)
                if (newW > newH) {
                    bmp = ImageUtil.scaleWithWH(bmp, bmp.getWidth() * scale, bmp.getHeight() * scale);
                } else {
                    bmp = ImageUtil.scaleWithWH(bmp, bmp.getWidth() * scale, bmp.getHeight() * scale);
                }
            if (bmp2 != null)
                if (newW < 900 || newH < 900) {
                    bmp2 = ImageUtil.scaleWithWH(bmp2, bmp2.getWidth() * scale, bmp2.getHeight() * scale);
                } else {
                    bmp2 = ImageUtil.scaleWithWH(bmp2, bmp2.getWidth() * scale, bmp2.getHeight() * scale);
                }
            Log.e("scale", scale + "");
            Bitmap bitmap2 = ImageUtil.scaleWithWH(bitmap, (int) (w * scale), (int) (h * scale));
            // Watermarks are drawn on bitmap2, the scaled copy, while "bitmaps" keeps the result
            // that is saved when no watermark is applied
            Bitmap bitmaps = bitmap2;
            // The background is drawn only with bgs, network and a non-empty address. Otherwise
            // the watermarks go on the scaled copy; if drawing returns null, on the unscaled original.
            if (bgs != null && NetworkUtils.isNetWorkAvailable(this) && Applications.address != null && !Applications.address.equals("")) {
                Log.e("ttttt", "asdsadsad");
                bitmap2 = ImageUtil.drawBgBitmap(bitmap2, bgs);
                bitmaps = bitmap2;
                if (bitmap2 == null) {
                    bitmap2 = bitmap;
                }
            }

            // Uses the rotated but unscaled original, before any background or text is stamped, at
            // qualityAlbum.
            if (saveAlbum && qualityAlbum > 0 && bitmap != null) {
                NetworkUtils.saveImageToGallery(mContext, bitmap, qualityAlbum);
            }

            // positions is tested by substring: "0" is left top and "1" left bottom, both using
            // bmp; "2" is right top and "3" right bottom, both using bmp2, each 10 px in. Stages
            // chain, so "03" stamps left top and then right bottom on that result. A null from a
            // stage keeps the previous bitmap2.
            if (positions.contains("0") && bmp != null) {
                bitmaps = ImageUtil.createWaterMaskLeftTop(CameraActivityNew.this, bitmap2, bmp, 10, 10);
                if (bitmaps != null)
                    bitmap2 = bitmaps;
            }

            if (positions.contains("1") && bmp != null) {
                bitmaps = ImageUtil.createWaterMaskLeftBottom(CameraActivityNew.this, bitmap2, bmp, 10, 10);
                if (bitmaps != null)
                    bitmap2 = bitmaps;
            }

            if (positions.contains("2") && bmp2 != null) {
                bitmaps = ImageUtil.createWaterMaskRightTop(CameraActivityNew.this, bitmap2, bmp2, 10, 10);
                if (bitmaps != null)
                    bitmap2 = bitmaps;
            }

            if (positions.contains("3") && bmp2 != null) {
                bitmaps = ImageUtil.createWaterMaskRightBottom(CameraActivityNew.this, bitmap2, bmp2, 10, 10);
                if (bitmaps != null)
                    bitmap2 = bitmaps;
            }
            if (bitmaps != null)
                bitmap2 = bitmaps;
            // Writes the final bitmap at the quality from the intent (100 by default) to the
            // timestamped file.
            bitmap2.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            // photoTime runs from the press to the camera callback (timeTaken - timeStart);
            // totalTime runs from the press to the finished file (timeEnd - timeStart).
            timeEnd = System.currentTimeMillis();
            // An index below size replaces an existing slot in place. An index equal to size means
            // the slot is the placeholder, so a new placeholder is appended first and the old one
            // is filled, which keeps the placeholder last. An index past the list, as a launch can
            // give, takes the placeholder too.
            if (index > dataList.size())
                index = dataList.size();
            if (index < dataList.size()) {
                Log.e("照片地址：", photo.getPath());
                dataList.get(this.index - 1).setImg(photo.getPath());
                dataList.get(this.index - 1).setPhotostate("");
                dataList.get(this.index - 1).setLon(Applications.lon + "");
                dataList.get(this.index - 1).setLat(Applications.lat + "");
                dataList.get(this.index - 1).setAddress(Applications.address);
                dataList.get(this.index - 1).setCurrentDate(currentData);
                dataList.get(this.index - 1).setNet(NetworkUtils.isNetWorkAvailable(this));
                dataList.get(this.index - 1).setPhotoTime(timeTaken - timeStart);
                dataList.get(this.index - 1).setTotalTime(timeEnd - timeStart);
                dataList.get(this.index - 1).setOriginType("1");

            } else if (index == dataList.size()) {
                // The new placeholder is appended and the adapter refreshed before the old
                // placeholder at index - 1 is filled, so the list stays with an empty "新增照片" entry
                // last.
                PhotoBean bean = new PhotoBean();
                bean.setId(dataList.size() + 1);
                bean.setImg("");
                bean.setName("新增照片");
                bean.setType(2);
                bean.setOriginType("1");
                bean.setTotalTime(0);
                bean.setPhotoTime(0);
                dataList.add(bean);
                myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
                dataList.get(this.index - 1).setImg(photo.getPath());
                dataList.get(this.index - 1).setPhotostate("");
                dataList.get(this.index - 1).setLon(Applications.lon + "");
                dataList.get(this.index - 1).setLat(Applications.lat + "");
                dataList.get(this.index - 1).setAddress(Applications.address);
                dataList.get(this.index - 1).setCurrentDate(currentData);
                dataList.get(this.index - 1).setNet(NetworkUtils.isNetWorkAvailable(this));
                dataList.get(this.index - 1).setPhotoTime(timeTaken - timeStart);
                dataList.get(this.index - 1).setTotalTime(timeEnd - timeStart);
                dataList.get(this.index - 1).setOriginType("1");
                Log.e("照片地址：", photo.getPath());
            }
            // Passing the 1-based index as a 0-based position selects the entry after the slot
            // just filled. For example, filling index 2 selects position 2, which matches index 3
            // after the increment below.
            myMainAdapter.setSelect(this.index);
            localCount = 0;
            // The loop bound leaves out the last entry, the placeholder, whose empty img would
            // otherwise count as local.
            for (int i = 0; i < dataList.size() - 1; i++) {
                if (!dataList.get(i).getImg().startsWith("http")) {
                    localCount++;
                }
            }
            // Uses index before the increment and shows the larger of index and localCount. For
            // example, index 2, localCount 3 and slotCount 4 give "title 3/4".
            titleTx.setText(title + " " + (this.index >= localCount ? this.index : localCount) + "/" + slotCount);
            // Moves the selection to the next slot. After the placeholder case, the new index
            // equals dataList.size(), so the new placeholder is selected for the next shot.
            index++;
            Log.e("ss", dataList.get(index - 1).getImg());
            if (dataList.get(index - 1).getImg().startsWith("http")) {
                addBtn.setText("新增");
            } else {
                addBtn.setText("重拍");
            }
            myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
            // At the placeholder, gfTx is cleared and the button reads "新增"; otherwise an added
            // "新增照片" slot gets the delete action.
            if (index == dataList.size()) {
                gfTx.setText("");
                addBtn.setText("新增");
            } else {
                if (dataList.get(index - 1).getName().equals("新增照片"))
                    gfTx.setText("删除");
            }
            // Scrolls only from the fourth slot on, for example index 4 scrolls to position 3.
            if (index >= 4) {
                recyclerView.scrollToPosition(index - 1);
            }
            // Recycles the stamped bitmap, the text renders and the original after they are
            // written; bgs is left alone because later photos reuse it.
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                bitmap2.recycle();
                bitmap2 = null;
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            if (bmp2 != null && !bmp2.isRecycled()) {
                bmp2.recycle();
                bmp2 = null;
            }
            Log.e("time", "处理完拍照");
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            // Marks the saved file name with state "1" through SPUtil, then stores under caseNo
            // the same JSON the back handlers return, built without the last entry.
            spUtil.putPhotoState(photo.getName(), "1");
            if (dataList.size() > 0 && dataList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < dataList.size() - 1; i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("img", dataList.get(i).getImg());
                        jsonObject1.put("name", dataList.get(i).getName());
                        jsonObject1.put("type", dataList.get(i).getType());
                        jsonObject1.put("id", dataList.get(i).getId());
                        jsonObject1.put("originType", dataList.get(i).getOriginType());
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("lat", dataList.get(i).getLat());
                        jsonObject2.put("lon", dataList.get(i).getLon());
                        jsonObject2.put("address", dataList.get(i).getAddress());
                        jsonObject2.put("date", dataList.get(i).getCurrentDate());
                        jsonObject2.put("isNet", dataList.get(i).isNet());
                        jsonObject2.put("photoTime", dataList.get(i).getPhotoTime());
                        jsonObject2.put("totalTime", dataList.get(i).getTotalTime());
                        jsonObject1.put("disconnectionData", jsonObject2);
                        jsonArray.put(jsonObject1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                resultData = jsonArray.toString();

            } else {
                resultData = "";
            }
            spUtil.putString(caseNo, resultData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    long timeStart = 0, timeTaken = 0, timeEnd = 0;
    /**
     * Records timeTaken, restarts the preview at once after clearing the proxy's isStart flag, and
     * decodes the JPEG bytes. A non-zero latest rotation is applied with a Matrix, so a 90 degree
     * rotation turns a 4000x3000 image into 3000x4000 before takeSuccess sees it.
     */
    private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            timeTaken = System.currentTimeMillis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            mCameraProxy.isStart = false;
            mCameraProxy.startPreview(CameraActivityNew.this.camera.getSurfaceTexture());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int rotation = mCameraProxy.getLatestRotation();
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            Log.e("time", "第一次处理数据");
            takeSuccess(bitmap);
        }
    };

    /**
     * Counts onPause calls; onResume reads it to tell the first resume apart from later ones.
     */
    int pauseCount = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        // isAllGranted ends false as soon as any result is not PERMISSION_GRANTED; an empty
        // grantResults leaves it true.
        for (int grant : grantResults) {
            if (!((isAllGranted) && (grant == PackageManager.PERMISSION_GRANTED))) {
                isAllGranted = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("lyh", "++---++");
        // pauseCount is 0 on the first resume, so the camera is only reopened here after onPause has
        // released it.
        if (pauseCount > 0) {
            // Reads the proxy again from the view, opens the camera and restarts the preview on
            // the view's surface texture, undoing the release done in onPause.
            mCameraProxy = this.camera.getCameraProxy();
            mCameraProxy.openCamera();
            mCameraProxy.startPreview(this.camera.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCount++;
        // Frees the camera whenever the screen leaves the foreground and counts the pause so the
        // next onResume reopens it.
        mCameraProxy.releaseCamera();
    }

    Bitmap bgs = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera once more, recycles the shared background bitmap if it is still
        // live, and stops the service started in onStart.
        mCameraProxy.releaseCamera();
        if (bgs != null && !bgs.isRecycled()) {
            bgs.recycle();
        }
        stopEmptyService();
    }

    /**
     * Watermark settings with their defaults, overwritten in initData from the "signature" JSON
     * when present.
     */
    String securityName = "", name = "", companyName = "", color = "#FFFFFF";
    int size = 0;
    String positions = "";
    int position = 0;
    /**
     * Filled from the "contnet" object in initData through ImageUtil.getContentLines; takeSuccess
     * joins its non-empty lines into the watermark text.
     */
    List<String> contentLines = new ArrayList<>();
    List<WatermarkText> lists = new ArrayList<>();
    private String family = "";

    /**
     * Returns true for null or for a bitmap with a zero width or height, false otherwise.
     */
    public boolean isEmptyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Width in pixels of the default display, read into a fresh DisplayMetrics; getScreenHeight
     * below does the same for the height.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5 plus
     * 0.5, giving 28.
     */
    private int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Creates a new dialog only when none is showing, so repeated calls do not stack dialogs; a
     * tap outside does not close it.
     */
    public void showLoading(String message) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Loading_view(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or the current one is already closed.
     */
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void getIndexValue() {
    }

}
