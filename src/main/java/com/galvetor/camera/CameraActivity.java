/*
 * Captures photos from a live CameraView, optionally stamps them with location and signature text
 * plus a background overlay, saves each as a JPEG under a backup folder and returns the photo list
 * as JSON. initData turns intent extras into dataList, which ends in an empty "新增照片" placeholder,
 * and into watermark settings; initViews then builds the preview, the thumbnail strip and every
 * button handler. A capture runs from the add button through takePhoto to onPictureTaken, which
 * rotates the JPEG and passes it to takeSuccess to write the file and update the entry at index.
 * index is a 1-based position into dataList that the click handlers, deletePic and takeSuccess all
 * read and move. The back button and onBackPressed serialize every entry but the last into the
 * "result" extra.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.galvetor.camera.adapter.BaseRecyclerAdapter;
import com.galvetor.camera.adapter.MyMainAdapter;
import com.galvetor.camera.bea.PhotoBean;
import com.galvetor.camera.widget.Loading_view;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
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

public class CameraActivity extends AppCompatActivity {

    /**
     * Built in code in initViews and added to camera_preview, not inflated from the layout.
     */
    private CameraView camera;
    private RelativeLayout camera_preview;
    private LocationService locationService;
    /**
     * Seeded from Applications in initViews and overwritten by mListener; takeSuccess and initData
     * read the Applications values directly, not these fields.
     */
    private double lat = 0.0;
    private double lon = 0.0;
    private String address = "";
    /**
     * Raw JSON array from the "images" extra; initData replaces an empty value with "[]".
     */
    private String images;
    /**
     * JSON object with the watermark settings: securityName, "contnet", color, size and position.
     */
    private String signature;
    private String title = "";
    /**
     * When true, takeSuccess builds the watermark text (network permitting) and initData builds
     * the overlay bitmap bgs.
     */
    private boolean signatureFlag = false;
    private boolean isAlbum = false;
    private int routeType = 0;
    /**
     * JPEG quality for the saved file, read from the "quality" extra with 100 as the default.
     */
    private int quality = 100;
    private TextView titleTx, csTx,showInfo;
    int slotCount = 0;
    /**
     * Each shot is saved here under its millisecond timestamp, for example 1700000000000.jpg.
     */
    String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"formbackup" ;
    private TextView backTx, turnTx, turnOnTx, turnAutoTx, gfTx;
    private WebView gfWb;
    private Button shutter, addBtn;
    /**
     * Base URL for the standard page; setGo appends "#standard" and the current index.
     */
    private String pageUrl;
    private ImageView swImage, light_camera, bg_image;
    private String resultData = "";
    /**
     * Loading dialog shown between a shutter tap and the picture or error callback.
     */
    Loading_view dialog;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Results of type TypeServerError are dropped before any field changes; every other result
     * copies latitude, longitude and address, and the offline branch only repeats that copy for
     * its own log line.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                if (BDLocation.TypeServerError == location.getLocType())
                    return;

                lat = location.getLatitude();    //获取纬度信息
                lon = location.getLongitude();    //获取经度信息
                address = location.getAddrStr();

                Log.e("经纬度信息", "lat:" + lat + " lon:" + lon + " address:" + address);
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // 网络定位结果
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    lat = location.getLatitude();    //获取纬度信息
                    lon = location.getLongitude();    //获取经度信息
                    address = location.getAddrStr();
                    Log.e("offline", lat + " " + lon + "  address:" + address);

                } else if (location.getLocType() == BDLocation.TypeServerError) {

                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

                }
            }
        }
    };
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_item);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        // mContext must be set before initViews, because initData passes it to
        // ImageUtil.getSyBgBitmap.
        mContext = this;
        initViews();
    }

    private MyMainAdapter myMainAdapter;
    private RecyclerView recyclerView;

    /**
     * Entries shown in the thumbnail strip, in order; after a clean parse the last one is the
     * empty "新增照片" placeholder.
     */
    private List<PhotoBean> dataList;
    /**
     * 1-based position of the current entry; the adapter is 0-based, so calls to it pass index -
     * 1.
     */
    private int index = 1;
    private LinearLayout sw_ll;
    Typeface typeface;

    /**
     * Seeds location, builds the camera view, runs initData, fills the adapter, wires every click
     * handler and starts the camera.
     */
    private void initViews() {
        lat = Applications.lat;
        lon = Applications.lon;
        address = Applications.address;

        bg_image = findViewById(R.id.bg_image);
        camera = new CameraView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        camera.setLayoutParams(params);
        titleTx = findViewById(R.id.photo_title);
        csTx = findViewById(R.id.cs);


        showInfo= findViewById(R.id.show_info);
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

        recyclerView = findViewById(R.id.recyclerview);

        camera_preview.addView(camera);
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom!
        camera.setCropOutput(true);
        dataList = new ArrayList<>();

        // initData must run before the adapter is filled and before the title is set, because it
        // fills dataList, index, localCount and slotCount.
        initData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        myMainAdapter = new MyMainAdapter(this);
        myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
        myMainAdapter.setSelect(index - 1);
        // The launch index can point past the list, hence the bounds check. A saved local file is
        // shown as a still with "重拍"; a remote http image shows the live camera; an empty img,
        // such as the placeholder, matches neither branch and keeps the initial visibilities.
        if (index > 0 && index <= dataList.size()) {
            if (!dataList.get(index - 1).getImg().startsWith("http") && !dataList.get(index - 1).getImg().equals("")) {
                addBtn.setText("重拍");
                bg_image.setVisibility(View.VISIBLE);
                camera.setVisibility(View.GONE);
                Bitmap b = BitmapFactory.decodeFile(dataList.get(index - 1).getImg());

                if (b != null)
                    bg_image.setImageBitmap(b);

            } else if (dataList.get(index - 1).getImg().startsWith("http") && !dataList.get(index - 1).getImg().equals("")) {
                bg_image.setVisibility(View.GONE);
                camera.setVisibility(View.VISIBLE);
            }
            recyclerView.scrollToPosition(index - 1);
        }
        recyclerView.setAdapter(myMainAdapter);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button has two roles: while a still is shown (camera GONE), a tap only
                // returns to the live preview, and the next tap captures.
                if (camera.getVisibility() == View.GONE) {
                    bg_image.setVisibility(View.GONE);
                    camera.setVisibility(View.VISIBLE);
                } else {
                    showLoading("");
                    Log.e("time","开始拍照");
                    // timeStart marks the tap time used for the capture and total timings stored on
                    // the photo.
                    timeStart = System.currentTimeMillis();
                    takePhoto();
                }
            }

        });

        myMainAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Remote entries reopen the camera with "新增" and a "规范" link. For local entries
                // the last position, the placeholder, shows the camera, and others show their
                // saved file with "重拍". gfTx is hidden for an empty img, reads "删除" for extra
                // shots still named "新增照片" and "规范" otherwise.
                myMainAdapter.setSelect(position);
                if (dataList.get(position).getImg().startsWith("http")) {
                    index = position + 1;
                    addBtn.setText("新增");
                    bg_image.setVisibility(View.GONE);
                    camera.setVisibility(View.VISIBLE);
                    gfTx.setVisibility(View.VISIBLE);
                    gfTx.setText("规范");
                } else {
                    index = position + 1;
                    if (index==dataList.size()){
                        addBtn.setText("新增");
                        bg_image.setVisibility(View.GONE);
                        camera.setVisibility(View.VISIBLE);

                    }else {
                        addBtn.setText("重拍");
                        bg_image.setVisibility(View.VISIBLE);
                        camera.setVisibility(View.GONE);
                        Bitmap b = BitmapFactory.decodeFile(dataList.get(position).getImg());
                        if (b != null)
                            bg_image.setImageBitmap(b);

                    }


                    if (dataList.get(position).getImg().equals("")) {
                        gfTx.setVisibility(View.GONE);
                    } else {
                        gfTx.setVisibility(View.VISIBLE);
                        if (dataList.get(position).getName().equals("新增照片")) {
                            gfTx.setText("删除");
                        } else {
                            gfTx.setText("规范");
                        }
                    }

                }
            }
        });

        light_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flash option row, swapping it with the flash label and the title so
                // that only one of them is visible.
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

        // For example, two http entries and one local entry, none named "新增照片", give localCount 1
        // and slotCount 3, so the title reads "现场拍照 1/3".
        titleTx.setText("现场拍照 " + localCount + "/" + slotCount);

        camera.start();
        initCamera();

        // Flash starts OFF; the chain below then matches the label and icon to whatever getFlash
        // reports.
        camera.setFlash(Flash.OFF);
        if (camera.getFlash().equals(Flash.OFF)) {
            showInfo.setText("关闭");
            light_camera.setImageResource(R.mipmap.flash_pf);
        } else if (camera.getFlash().equals(Flash.ON)) {
            showInfo.setText("开启");
            light_camera.setImageResource(R.mipmap.flash_on);
        } else if (camera.getFlash().equals(Flash.AUTO)) {
            showInfo.setText("自动");
            light_camera.setImageResource(R.mipmap.flash_auto);
        } else if (camera.getFlash().equals(Flash.TORCH)) {
            showInfo.setText("关闭");
        }

        swImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the back and front lenses; any other facing value is left as it
                // is.
                if (camera.getFacing().equals(Facing.BACK)) {
                    camera.setFacing(Facing.FRONT);
                } else if (camera.getFacing().equals(Facing.FRONT)) {
                    camera.setFacing(Facing.BACK);
                }
            }
        });

        turnOnTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three flash options hides the option row, restores the label and
                // title, and sets the label, flash mode and icon together.
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);
                showInfo.setText("开启");
                camera.setFlash(Flash.ON);
                light_camera.setImageResource(R.mipmap.flash_on);
            }
        });

        turnAutoTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);

                showInfo.setText("自动");
                camera.setFlash(Flash.AUTO);
                light_camera.setImageResource(R.mipmap.flash_auto);
            }
        });
        turnTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sw_ll.setVisibility(View.GONE);
                showInfo.setVisibility(View.VISIBLE);
                titleTx.setVisibility(View.VISIBLE);

                showInfo.setText("关闭");
                camera.setFlash(Flash.OFF);
                light_camera.setImageResource(R.mipmap.flash_pf);
            }
        });

        // Dispatches on the text gfTx currently shows, which the click, delete and capture paths
        // set: "规范" opens the standard page, "删除" removes the entry at index.
        gfTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                Intent intent = new Intent();
                // Serializes entries 0 to size - 2, leaving out the trailing placeholder. Each
                // object carries img, name, type and id, plus disconnectionData with location,
                // date, isNet and both timings. A JSONException drops only that entry.
                if (dataList.size() > 0 && dataList != null) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < dataList.size() - 1; i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("img", dataList.get(i).getImg());
                            jsonObject.put("name", dataList.get(i).getName());
                            jsonObject.put("type", dataList.get(i).getType());
                            jsonObject.put("id", dataList.get(i).getId());
                            JSONObject disconnectionData = new JSONObject();
                            disconnectionData.put("lat", dataList.get(i).getLat());
                            disconnectionData.put("lon", dataList.get(i).getLon());
                            disconnectionData.put("address", dataList.get(i).getAddress());
                            disconnectionData.put("date", dataList.get(i).getCurrentDate());
                            disconnectionData.put("isNet", dataList.get(i).isNet());
                            disconnectionData.put("photoTime",dataList.get(i).getPhotoTime());
                            disconnectionData.put("totalTime",dataList.get(i).getTotalTime());
                            jsonObject.put("disconnectionData",disconnectionData);
                            array.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultData = array.toString();
                } else {
                    resultData = "";
                }
                Log.e("resultDate", resultData);
                intent.putExtra("result", resultData);
                // The result code is always RESULT_CANCELED. The caller has to read the JSON from the
                // "result" extra, which is empty when dataList is empty.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * For example, a pageUrl of "p" with index 3 opens StartBiActivity with the "url" extra
     * "p#standard3".
     */
    private void setGo() {
        startActivity(new Intent(this, StartBiActivity.class).putExtra("url", pageUrl + "#standard" + index));
    }

    /**
     * delIndex is 1-based and must lie within 1 to size. After removing the entry and refreshing
     * the adapter, index is re-derived from the adapter's selected position, and the labels follow
     * the entry now at that position.
     */
    private void deletePic(int delIndex) {
        if (dataList != null && dataList.size() > 0 && delIndex <= dataList.size() && delIndex > 0) {
            dataList.remove(delIndex - 1);
            bg_image.setVisibility(View.GONE);
            camera.setVisibility(View.VISIBLE);
            myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);

            Log.e("select_index", myMainAdapter.getSelectPos() + "");

            int pos = myMainAdapter.getSelectPos() + 1;
            index = pos;
            // An empty placeholder shows "新增" and hides gfTx; an extra shot named "新增照片" with a
            // file offers "删除" and "重拍"; a regular slot with an image offers "规范" and "重拍". A
            // regular slot with an empty img matches no case and keeps the current labels.
            if (dataList.get(pos - 1).getImg().equals("") && dataList.get(index - 1).getName().equals("新增照片")) {
                gfTx.setText("");
                gfTx.setVisibility(View.GONE);
                addBtn.setText("新增");
            } else if (!dataList.get(index - 1).getImg().equals("") && dataList.get(index - 1).getName().equals("新增照片")) {
                gfTx.setText("删除");
                gfTx.setVisibility(View.VISIBLE);
                addBtn.setText("重拍");
            } else if (!dataList.get(index - 1).getImg().equals("") && !dataList.get(index - 1).getName().equals("新增照片")) {
                gfTx.setText("规范");
                gfTx.setVisibility(View.VISIBLE);
                addBtn.setText("重拍");
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Builds the same result JSON as the back button before the default back handling finishes
        // the activity.
        Intent intent = new Intent();
        if (dataList.size() > 0 && dataList != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < dataList.size() - 1; i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("img", dataList.get(i).getImg());
                    jsonObject.put("name", dataList.get(i).getName());
                    jsonObject.put("type", dataList.get(i).getType());
                    jsonObject.put("id", dataList.get(i).getId());
                    JSONObject disconnectionData = new JSONObject();
                    disconnectionData.put("lat", dataList.get(i).getLat());
                    disconnectionData.put("lon", dataList.get(i).getLon());
                    disconnectionData.put("address", dataList.get(i).getAddress());
                    disconnectionData.put("date", dataList.get(i).getCurrentDate());
                    disconnectionData.put("isNet", dataList.get(i).isNet());
                    disconnectionData.put("photoTime",dataList.get(i).getPhotoTime());
                    disconnectionData.put("totalTime",dataList.get(i).getTotalTime());
                    jsonObject.put("disconnectionData",disconnectionData);
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            resultData = array.toString();
        } else {
            resultData = "";
        }
        Log.e("resultDate", resultData);
        intent.putExtra("result", resultData);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();


    }

    private void getIndexValue() {
    }

    /**
     * Reads every intent extra, turns images into dataList and applies the signature settings. One
     * timestamp, taken at entry, is stamped on every entry.
     */
    private void initData() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        images = getIntent().getStringExtra("images");
        // No images is an empty list, so dataList gets the placeholder alone.
        if (TextUtils.isEmpty(images))
            images = "[]";
        signature = getIntent().getStringExtra("signature");
        title = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("pageUrl");
        signatureFlag = getIntent().getBooleanExtra("signatureFlag", false);
        routeType = getIntent().getIntExtra("routeType", 0);
        quality = getIntent().getIntExtra("quality", 100);
        // A missing or 0 "index" extra becomes 1, so index always starts at 1 or above.
        index = getIntent().getIntExtra("index", 0);
        saveAlbum = getIntent().getBooleanExtra("saveAlbum", false);
        qualityAlbum = getIntent().getIntExtra("qualityAlbum", 0);
        Log.e("index", "dex" + index);
        if (index == 0)
            index += 1;
        if (!TextUtils.isEmpty(images)) {
            try {
                // Each element must have id, img, name and type; a missing key throws
                // JSONException, which is caught below, so elements parsed before it stay in
                // dataList and the placeholder is not appended.
                JSONArray array = new JSONArray(images);
                for (int i = 0; i < array.length(); i++) {
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setId(array.getJSONObject(i).getInt("id"));
                    photoBean.setImg(array.getJSONObject(i).getString("img"));
                    photoBean.setName(array.getJSONObject(i).getString("name"));
                    // localCount counts entries whose img is not an http URL, meaning local files or
                    // empty slots, and drives the "taken" number in the title.
                    if (!array.getJSONObject(i).getString("img").startsWith("http")) {
                        localCount++;
                    }
                    // slotCount counts entries not named "新增照片" and is the total shown in the title.
                    if (!array.getJSONObject(i).getString("name").equals("新增照片")) {
                        slotCount++;
                    }

                    photoBean.setType(array.getJSONObject(i).getInt("type"));

                    // isNet comes from disconnectionData.isNet when both are present and non-null,
                    // and is false otherwise. Location, address and date are then replaced with
                    // current values and both timings are reset to 0, whatever the input held.
                    if (!array.getJSONObject(i).isNull("disconnectionData")) {
                        if (!array.getJSONObject(i).getJSONObject("disconnectionData").isNull("isNet")){
                            photoBean.setNet(array.getJSONObject(i).getJSONObject("disconnectionData").getBoolean("isNet"));
                        }else {
                            photoBean.setNet(false);
                        }
                    } else {
                        photoBean.setNet(false);
                    }

                    photoBean.setPhotostate("");
                    photoBean.setLat(Applications.lat + "");
                    photoBean.setLon(Applications.lon + "");
                    photoBean.setAddress(Applications.address + "");
                    photoBean.setCurrentDate(date);
                    photoBean.setTotalTime(0);
                    photoBean.setPhotoTime(0);
                    dataList.add(photoBean);
                }
                // Append the trailing empty placeholder. Its id is one past the parsed count, for
                // example 4 after three images. This happens only when images parses without
                // error.
                PhotoBean photoBean = new PhotoBean();
                photoBean.setId(dataList.size() + 1);
                photoBean.setImg("");
                photoBean.setName("新增照片");
                photoBean.setType(2);
                photoBean.setPhotostate("");
                photoBean.setLat(Applications.lat + "");
                photoBean.setLon(Applications.lon + "");
                photoBean.setAddress(Applications.address + "");
                photoBean.setCurrentDate(date);
                photoBean.setTotalTime(0);
                photoBean.setPhotoTime(0);
                photoBean.setNet(false);
                dataList.add(photoBean);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(signature)) {
            try {
                // Every key is optional and a missing one keeps the field's default. "contnet" is
                // the key spelled as the JSON supplies it, and its lines replace contentLines
                // wholly. If a key throws, the keys read before it stay applied.
                JSONObject object = new JSONObject(signature);
                if (!object.isNull("securityName"))
                    securityName = object.getString("securityName");
                if (!object.isNull("contnet")) {
                    JSONObject jo = object.getJSONObject("contnet");
                    contentLines.clear();
                    contentLines.addAll(ImageUtil.getContentLines(jo));
                }
                if (!object.isNull("color"))
                    color = object.getString("color");
                if (!object.isNull("size"))
                    size = object.getInt("size");
                if (!object.isNull("position"))
                    positions = object.getString("position");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (signatureFlag) {
                // bgs is built only when a signature was given and signatureFlag is set;
                // takeSuccess passes it to ImageUtil.drawBgBitmap.
                bgs = ImageUtil.getSyBgBitmap(mContext, 450, 450, 30, -45, securityName);
            }
        }

    }

    private void initCamera() {
        // The camera encodes at full quality; the quality from the intent is applied later, when
        // takeSuccess compresses the file.
        camera.setJpegQuality(100);
        camera.addCameraListener(new CameraListener() {

            @Override
            public void onPictureTaken(final byte[] jpeg) {
                super.onPictureTaken(jpeg);
                dismissLoading();
                timeTaken = System.currentTimeMillis();
                Toast.makeText(CameraActivity.this,
                        "拍照时长:"+(timeTaken-timeStart)+"ms" ,Toast.LENGTH_SHORT).show();
                Log.e("time","获取到拍照结果信息");
                // The EXIF orientation is in degrees; for example, 90 yields a bitmap rotated 90
                // degrees with width and height swapped.
                int rotation = Exif.getOrientation(jpeg);
                Log.e("orientation", rotation + "");

                Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);


                }
                // Saving to the gallery needs both saveAlbum and a positive qualityAlbum.
                // initData defaults qualityAlbum to 0 from the intent, so the field's initial 50
                // does not survive.
                if (saveAlbum&&qualityAlbum>0&&b!=null){
                    NetworkUtils.saveImageToGallery(mContext,b,qualityAlbum);
                }


                Log.e("time","第一次处理数据");

                takeSuccess(b);


            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                dismissLoading();

            }
        });

    }

    /**
     * capturePicture returns at once; the JPEG arrives later in onPictureTaken.
     */
    private void takePhoto() {

        camera.capturePicture();
        Log.e("photo", "take~~~~~~~~~~~~~~~~~");
    }

    /**
     * Overlay built by initData and recycled in onDestroy.
     */
    Bitmap bgs = null;
    boolean photoTaken = false;
    int localCount = 0;
    int qualityAlbum = 50;
    boolean saveAlbum;
    /**
     * timeStart is set at the tap, timeTaken in onPictureTaken and timeEnd after the file is
     * closed; photoTime is timeTaken - timeStart and totalTime is timeEnd - timeStart.
     */
    long timeStart = 0 ;
    long timeTaken = 0;
    long timeEnd = 0 ;


    /**
     * Builds the watermark text bitmaps, scales the photo, applies the overlay and corner stamps,
     * writes the JPEG, records it in dataList, then advances index and refreshes the title, labels
     * and strip.
     */
    public void takeSuccess(Bitmap bitmap) {


        photoTaken = true;
        dismissLoading();
        File dir = new File(dirpath);
        // mkdir creates only the last folder, so the parent storage directory must already exist.
        if (!dir.exists())
            dir.mkdir();


        long timestamp = System.currentTimeMillis();

        File file = new File(dirpath, timestamp + ".jpg");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());

        try {

            // Watermark text is built only with a network connection and signatureFlag set.
            // Otherwise cont stays empty, no text bitmaps are made and no corner stamp is drawn.
            boolean isNet = NetworkUtils.isNetWorkAvailable(this);
            String cont = "";
            if (isNet) {
                if (signatureFlag){
                    cont = date + "\nlat:" + Applications.lat + " lon:" + Applications.lon + "\n" + Applications.address + "\n";
                    for (int i = 0; i < contentLines.size(); i++) {
                        cont += contentLines.get(i) + "\n";
                    }
                    // color comes from the signature JSON and must be a color string
                    // Color.parseColor accepts; without one the stamp is white.
                    csTx.setTextColor(Color.parseColor(color));
                }

            }
            Log.e("cont", cont);
            // 左对齐水印文字
            csTx.setText(cont);
            csTx.setGravity(Gravity.LEFT);

            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, bitmap, size));
            csTx.setDrawingCacheEnabled(true);
            // The hidden TextView is measured with UNSPECIFIED specs so that it sizes to its text,
            // laid out at that size, and its drawing cache copied. The left-aligned copy b1 serves
            // the left corners.
            csTx.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx
                    .getMeasuredHeight());
            Bitmap b1 = null;
            if (!cont.equals("")) {
                b1 = Bitmap.createBitmap(csTx.getDrawingCache());
            }

            // 右对齐水印文字
            csTx.setText(cont);
            // The same text is rendered right-aligned into b2 for the right corners.
            csTx.setGravity(Gravity.RIGHT);

            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, bitmap, size));
            csTx.setDrawingCacheEnabled(true);
            csTx.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx
                    .getMeasuredHeight());
            Bitmap b2 = null;
            if (!cont.equals("")) {
                b2 = Bitmap.createBitmap(csTx.getDrawingCache());
            }
            // createBitmap has already copied both renderings, so the cache can be released.
            csTx.destroyDrawingCache();

            FileOutputStream fos = null;
            Bitmap b = null;
            fos = new FileOutputStream(file);
            int sWidth = bitmap.getWidth();
            int sHeight = bitmap.getHeight();
            Log.e("ttttt", "w:" + sWidth + "h:" + sHeight);
            // scale maps the longer side to 1200: 4000x3000 gives 0.3 and a 1200x900 photo.
            // divisor is width / 2000 but at least 2, so 4000 or 3000 wide gives 2 and 6000 wide
            // gives 3.
            float scale = 1200f / (sWidth > sHeight ? sWidth : sHeight);
            int divisors = sWidth / 2000;
            int divisor = 2;
            if (divisors >= 2)
                divisor = divisors;

            if (b1 != null) {
                // A photo with a side under 1200 scales the text by the photo's own scale, which
                // enlarges it for small shots (800x600 gives 1.5); larger photos divide the text
                // by divisor instead.
                if (sWidth < 1200 || sHeight < 1200)
                    b1 = ImageUtil.scaleWithWH(b1, b1.getWidth() * scale, b1.getHeight() * scale);
                else
                    b1 = ImageUtil.scaleWithWH(b1, b1.getWidth() / divisor, b1.getHeight() / divisor);
            }
            if (b2 != null) {
                if (sWidth < 1200 || sHeight < 1200)
                    b2 = ImageUtil.scaleWithWH(b2, b2.getWidth() * scale, b2.getHeight() * scale);
                else
                    b2 = ImageUtil.scaleWithWH(b2, b2.getWidth() / divisor, b2.getHeight() / divisor);
            }

            int w = (int) (sWidth * scale);
            int h = (int) (sHeight * scale);
            Log.e("scale", scale + "");
            b = ImageUtil.scaleWithWH(bitmap, w, h);
            if (bgs != null) {
                Log.e("ttttt", "asdsadsad");
                b = ImageUtil.drawBgBitmap(b, bgs);
                if (b != null)
                    bitmap = b;
            }
            // positions holds corner digits matched with contains: "0" left-top and "1"
            // left-bottom with b1, "2" right-top and "3" right-bottom with b2, so "03" stamps two
            // corners. Each non-null result replaces bitmap for the next stamp.
            if (positions.contains("0") && b1 != null) {
                b = ImageUtil.createWaterMaskLeftTop(this, bitmap, b1, 10, 10);
                if (b != null)
                    bitmap = b;
            }
            if (positions.contains("1") && b1 != null) {
                b = ImageUtil.createWaterMaskLeftBottom(this, bitmap, b1, 10, 10);
                if (b != null)
                    bitmap = b;
            }

            if (positions.contains("2") && b2 != null) {
                b = ImageUtil.createWaterMaskRightTop(this, bitmap, b2, 10, 10);
                if (b != null)
                    bitmap = b;
            }
            if (positions.contains("3") && b2 != null) {
                b = ImageUtil.createWaterMaskRightBottom(this, bitmap, b2, 10, 10);
                if (b != null)
                    bitmap = b;
            }
            // The last non-null b is the image that gets compressed.
            if (b != null)
                bitmap = b;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            // Set once the file is closed, so totalTime includes encoding and writing.
            timeEnd = System.currentTimeMillis();
            // dataList always ends with an empty "新增照片" slot. If index points before it, the shot
            // overwrites that existing entry; an index past the list, as a launch can give, takes
            // that slot.
            if (index > dataList.size())
                index = dataList.size();
            if (index < dataList.size()) {
                Log.e("照片地址：", file.getPath());

                dataList.get(index - 1).setImg(file.getPath());
                dataList.get(index - 1).setPhotostate("");
                dataList.get(index - 1).setLon(Applications.lon + "");
                dataList.get(index - 1).setLat(Applications.lat + "");
                dataList.get(index - 1).setAddress(Applications.address);
                dataList.get(index - 1).setCurrentDate(date);
                dataList.get(index - 1).setNet(NetworkUtils.isNetWorkAvailable(this));
                dataList.get(index - 1).setPhotoTime(timeTaken - timeStart);
                dataList.get(index - 1).setTotalTime(timeEnd - timeStart);

            } else if (index == dataList.size()) {
                // Capturing onto the placeholder fills it with the shot and appends a fresh
                // placeholder, so the list always keeps an empty one at its end.
                PhotoBean photoBean = new PhotoBean();
                photoBean.setId(dataList.size() + 1);
                photoBean.setImg("");
                photoBean.setName("新增照片");
                photoBean.setType(2);
                photoBean.setTotalTime(0);
                photoBean.setPhotoTime(0);
                dataList.add(photoBean);
                myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);

                dataList.get(index - 1).setImg(file.getPath());
                dataList.get(index - 1).setPhotostate("");
                dataList.get(index - 1).setLon(Applications.lon + "");
                dataList.get(index - 1).setLat(Applications.lat + "");
                dataList.get(index - 1).setAddress(Applications.address);
                dataList.get(index - 1).setCurrentDate(date);
                dataList.get(index - 1).setNet(NetworkUtils.isNetWorkAvailable(this));
                dataList.get(index - 1).setPhotoTime(timeTaken - timeStart);
                dataList.get(index - 1).setTotalTime(timeEnd - timeStart);
                Log.e("照片地址：", file.getPath());

            }
                // Passing the 1-based index to the 0-based adapter selects the following entry,
                // matching the index++ below.
                myMainAdapter.setSelect(index);

            // Recounts local entries, leaving out the trailing placeholder. The title shows the
            // larger of index and localCount, so index 3 with localCount 2 reads "3/" plus
            // slotCount.
            localCount = 0;
            for (int i = 0; i < dataList.size() - 1; i++) {
                if (!dataList.get(i).getImg().startsWith("http"))
                    localCount++;

            }
            titleTx.setText("现场拍照 " + (index>=localCount?index:localCount) + "/" + slotCount);
            index++;
            Log.e("ss", dataList.get(index - 1).getImg());

            // Labels follow the next entry: "新增" for a remote one and "重拍" otherwise, then the
            // checks below set "新增" for the last entry and "删除" for an extra shot.
            if (dataList.get(index - 1).getImg().startsWith("http"))
                addBtn.setText("新增");
            else
                addBtn.setText("重拍");
            myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
            if (index == dataList.size()) {
                gfTx.setText("");
                addBtn.setText("新增");
            } else if (dataList.get(index - 1).getName().equals("新增照片")) {
                gfTx.setText("删除");
            }
            // Scrolling starts only from the fourth entry, when the selection may leave the
            // visible part of the strip.
            if (index >= 4)
                recyclerView.scrollToPosition(index - 1);
            // Only the saved file is kept; every bitmap used here is recycled, so none may be
            // referenced after this method.
            if (b != null && !b.isRecycled())
                b.recycle();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            if (b1 != null && !b1.isRecycled())
                b1.recycle();
            if (b2 != null && !b2.isRecycled())
                b2.recycle();

            Log.e("time","处理完拍照");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Watermark settings filled from the signature JSON; color defaults to white, size feeds
     * ImageUtil.getBitmapTextSize, and positions holds the corner digits.
     */
    String securityName = "";
    String name = "";
    String companyName = "";
    String color = "#FFFFFF";
    int size = 0;

    String positions = "";
    int position = 0;
    List<String> contentLines = new ArrayList<>();
    List<WatermarkText> lists = new ArrayList<>();


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only if every result is granted; an empty result array counts as
        // granted.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (valid && !camera.isStarted()) {
            camera.start();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview that onPause stopped; isStarted avoids a second start after
        // onCreate.
        if (!camera.isStarted())
            camera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the overlay bitmap; captured bitmaps are recycled in
        // takeSuccess.
        camera.destroy();
        if (bgs != null && !bgs.isRecycled())
            bgs.recycle();
    }

    public boolean isEmptyBitmap(Bitmap src) {
        // Treats a null bitmap or one with a zero side as empty.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }


    private int getScreenWidth() {
        // Both screen helpers read the default display's metrics in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int dp2px(Context context, float dipValue) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    public void showLoading(String msg) {
        // Returns early while a dialog is showing, so repeated taps don't stack loaders.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Loading_view(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismissLoading() {
        // Does nothing when no dialog is up, so onPictureTaken, onCameraError and takeSuccess can
        // each call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
