/*
 * Shows a horizontal strip of photo slots passed in as JSON and previews the selected one. The
 * user can fill the selected slot from the gallery. A picked image is rotated and scaled, stamped
 * with text and background watermarks, saved as a JPEG, and the updated list is returned as JSON.
 * initViews calls initData, which fills dataList, index and the watermark fields from the launch
 * extras; the adapter, bgImage and the title all read from that state. pickPhoto starts the
 * picker, onActivityResult normalises the image, and takeSuccess writes the file, updates the
 * selected or placeholder entry and stores the list under caseNo. The back button and
 * onBackPressed put the list in the "result" extra.
 */
package com.galvetor.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.galvetor.camera.adapter.BaseRecyclerAdapter;
import com.galvetor.camera.adapter.MyMainAdapter;
import com.galvetor.camera.bea.PhotoBean;
import com.galvetor.camera.widget.Loading_view;
import com.squareup.picasso.Picasso;
import com.wildma.pictureselector.PictureBean;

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

/**
 * The activity owns dataList and index, and the adapter, preview and labels are refreshed by hand
 * after every change to them.
 */
public class PhotoSelectActivity extends AppCompatActivity {
    /**
     * Filled by initData from the "images" extra. If that parse finishes, the last entry is
     * always a placeholder named "新增照片" with an empty img, and that is the slot a new pick fills.
     * Every serialising loop stops at size() - 1, so the placeholder is never written out.
     */
    private List<PhotoBean> dataList;
    /**
     * JPEG quality handed to Bitmap.compress in takeSuccess; it comes from the "quality" extra and
     * defaults to 100.
     */
    private int quality;
    /**
     * Base of the URL that setGo opens; the fragment "#standard" plus index is appended to it.
     */
    private String pageUrl;
    private int routeType;
    /**
     * From the "signatureFlag" extra. When false, takeSuccess uses the invisible "." stamp text
     * and initData does not build bgs.
     */
    private boolean signatureFlag;
    private ImageView bgImage;
    private ImageView swImage;
    /**
     * Number of parsed entries whose name is not "新增照片". It is the right-hand number of the title
     * and is not changed after initData.
     */
    int slotCount=0;
    private RecyclerView recyclerView;
    private RelativeLayout camera_preview;
    private Button shutter;
    private Button  addBtn;
    private TextView titleTx;
    private TextView backTx;
    private TextView turnTx;
    private TextView gfTx;
    private MyMainAdapter myMainAdapter;
    private  Context mContext;
    private LocationService locationService;
    private double lat = 0.0;//坐标
    private double lon = 0.0;

    private String signature;
    /**
     * Set to true at the start of each takeSuccess call.
     */
    boolean photoTaken = false;
    /**
     * Folder under the external storage root where takeSuccess writes each stamped JPEG, named by
     * the current time in milliseconds.
     */
    String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "formbackup";
    private String images;
    /**
     * Holds the most recent JSON built from dataList, or "" when the list is empty.
     */
    private String resultData="";
    /**
     * The value is 1-based: entry index - 1 is the one shown and replaced. An intent value of 0 is
     * turned into 1 in initData.
     */
    private int index;//tab下标
    public boolean isAdd;//判断是否是新拍摄
    /**
     * Count of entries whose img does not start with "http". initData counts every parsed entry,
     * including those with an empty img; takeSuccess recounts and leaves out the trailing
     * placeholder.
     */
    int localCount = 0;

    //水印参数
    String securityName = "";
    String name = "";
    String companyName = "";
    /**
     * Must be a string that Color.parseColor accepts; the signature's "color" key replaces this
     * white default.
     */
    String color = "#FFFFFF";
    //水印大小
    int size = 0;
    int position = 0;
    /**
     * Background watermark made once in initData. It is reused by every takeSuccess call and
     * recycled in onDestroy.
     */
    Bitmap bgs = null;
    /**
     * Stamp text lines taken from the signature's "contnet" object. takeSuccess skips empty lines
     * when joining them.
     */
    List<String> contentLines = new ArrayList<>();
    /**
     * Font file name under the "widget/res/" assets folder. When it is empty, csTx keeps its
     * layout typeface.
     */
    private String family = "";
    /**
     * Loading dialog; showLoading will not open a second one while this one is showing.
     */
    Loading_view dialog;
    /**
     * Text view used only as an offscreen renderer. takeSuccess sets its text, measures it, lays
     * it out and draws it into a bitmap.
     */
    private TextView csTx;
    private TextView csTx1;
    private TextView csTx2;
    private TextView csTx3;
    /**
     * Key under which takeSuccess saves the JSON list through SPUtil after each pick.
     */
    private String caseNo = "";
    private String title;
    private boolean isAlbum;
    private SPUtil spUtil;
    /**
     * Request code for the gallery picker; onActivityResult matches it to find the picked image.
     */
    public static final int SELECT_IMAGE_RESULT_CODE = 201;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_item);
        // Full-screen mode is set before initViews touches the views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = PhotoSelectActivity.this;
        initViews();
    }

    /**
     * Binds the views and fills dataList and index through initData, then shows the entry at index
     * - 1 and highlights it in the strip. It also wires the pick, item, gf and back listeners and
     * sets the title. initData must run before the adapter is built, because addDatas and
     * setSelect read the list and index it fills.
     */
    private void initViews() {
        spUtil = new SPUtil(this);
        bgImage = findViewById(R.id.bg_image);
        titleTx = findViewById(R.id.photo_title);
        backTx = findViewById(R.id.back);
        csTx= findViewById(R.id.cs);
        turnTx = findViewById(R.id.turn);
        gfTx = findViewById(R.id.gf);
        addBtn = findViewById(R.id.add_btn);
        swImage = findViewById(R.id.swtich_camera);
        camera_preview = findViewById(R.id.content);
        recyclerView = findViewById(R.id.recyclerview);
        // The list must exist before initData, which appends to it.
        dataList = new ArrayList<>();
        initData();
        // The strict bound skips the trailing placeholder. For example, with two entries plus the
        // placeholder (size 3) and index 3, this block is skipped. The next block then finds an
        // empty img and leaves bgImage unchanged. An index past the list skips both blocks.
        if (index < dataList.size()) {
            // Entries whose img starts with "http" are loaded by Picasso. Any other non-empty img
            // is decoded as a file path on the main thread.
            if (dataList.get(index - 1).getImg().startsWith("http")) {
                Picasso.get().load(dataList.get(index - 1).getImg()).into(bgImage);
            } else {
                if (!dataList.get(index - 1).getImg().equals("")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(index - 1).getImg());
                    if (bitmap != null) {
                        bgImage.setImageBitmap(bitmap);
                    }
                }
            }

        }
        // Horizontal strip of slots; item positions are 0-based, so index - 1 is used for them.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        myMainAdapter = new MyMainAdapter(mContext);
        myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
        myMainAdapter.setSelect(index-1);
        recyclerView.setAdapter(myMainAdapter);
        gfTx.setVisibility(View.GONE);
        // Repeats the preview with the inclusive bound. Only a local, non-empty entry changes the
        // button label to "重选"; remote entries keep the layout's label.
        if(index<=dataList.size()&&index>0){
            if (!dataList.get(index - 1).getImg().startsWith("http")&&!dataList.get(index - 1).getImg().equals("")) {
                addBtn.setText("重选");
                Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(index - 1).getImg());
                if (bitmap != null) {
                    bgImage.setImageBitmap(bitmap);

                }
            } else {
                if (dataList.get(index - 1).getImg().startsWith("http")&&!dataList.get(index - 1).getImg().equals("")) {
                    Picasso.get().load(dataList.get(index - 1).getImg()).into(bgImage);

                }
            }
            // Keeps the selected slot in view when the activity opens.
            recyclerView.scrollToPosition(index-1);
        }

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pickPhoto();
            }
        });
        myMainAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Turns the clicked 0-based position into the 1-based index used everywhere else.
                // For example, clicking the first item gives index 1.
                myMainAdapter.setSelect(position);
                if (dataList.get(position).getImg().startsWith("http")) {
                    index = position + 1;
                    addBtn.setText("选择");
                    gfTx.setText("规范");
                    Picasso.get().load(dataList.get(position).getImg()).into(bgImage);
                } else {
                    index = position + 1;
                    // The last item is the placeholder. It gets the label "选择" and is not decoded,
                    // so the preview keeps the previous image.
                    if (index == dataList.size()) {
                        addBtn.setText("选择");
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(position).getImg());
                        if (bitmap != null) {
                            bgImage.setImageBitmap(bitmap);

                        }
                        addBtn.setText("重选");
                    }
                    if (dataList.get(position).getImg().equals("")) {
                        // gfTx is hidden in every branch of this listener. Its text still decides
                        // what a click on it does.
                        gfTx.setVisibility(View.GONE);
                    } else {
                        //关闭规范按钮
                        gfTx.setVisibility(View.GONE);
                        if (dataList.get(position).getName().equals("新增照片")) {
                            gfTx.setText("删除");
                        } else {
                            gfTx.setText("规范");
                        }

                    }

                }
            }
        });
        // Uses localCount from initData. For example, two local entries and one "http" entry, none
        // named "新增照片", give "title 2/3".
        titleTx.setText(title + " " +localCount + "/" + slotCount);

        gfTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the label set last. Any text other than "规范" or "删除", including
                // "", makes the click do nothing.
                if (gfTx.getText().equals("规范")) {

                    Log.e("gf","规范");
                    setGo();
                } else if (gfTx.getText().equals("删除")) {
                    Log.e("gf","删除");
                    deletePic(index);
                }
            }
        });
        backTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result intent that the caller reads under the "result" key.
                Intent intent = new Intent();
                // Every entry except the trailing placeholder is serialised. The result code is
                // always RESULT_CANCELED, and an empty list gives "". onBackPressed repeats this.
                if (dataList.size() > 0 && dataList != null) {
                    JSONArray mJArray = new JSONArray();
                    for (int i = 0; i < dataList.size() - 1; i++) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("img", dataList.get(i).getImg());
                            object.put("name", dataList.get(i).getName());
                            object.put("type", dataList.get(i).getType());
                            object.put("id", dataList.get(i).getId());
                            object.put("originType", dataList.get(i).getOriginType());

                            JSONObject disconnection = new JSONObject();
                            disconnection.put("lat", dataList.get(i).getLat());
                            disconnection.put("lon", dataList.get(i).getLon());
                            disconnection.put("address", dataList.get(i).getAddress());
                            disconnection.put("date", dataList.get(i).getCurrentDate());
                            disconnection.put("isNet", dataList.get(i).isNet());
                            object.put("disconnectionData", disconnection);
                            mJArray.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    resultData = mJArray.toString();
                } else {//界面没有新拍数据
                    resultData = "";
                }
                Log.e("resultDate", resultData);
                intent.putExtra("result", resultData);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Opens StartBiActivity with the page URL and the 1-based index. For example, pageUrl "p" and
     * index 2 give "p#standard2".
     */
    private void setGo() {
        startActivity(new Intent(this,StartBiActivity.class)
                .putExtra("url",pageUrl+"#standard"+index));
    }

    /**
     * position is 1-based, and anything outside 1..size() is ignored. After the removal the
     * adapter is reloaded, and index is taken from the adapter's selection plus one. The preview
     * and the two labels are then reset to match the entry now selected.
     */
    private void deletePic(int position) {
        if (dataList != null && dataList.size() > 0&&position<=dataList.size()&&position>0) {
            // Converts the 1-based position to the list index; later entries shift down by one.
            dataList.remove(position-1);
            myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
            Log.e("select_index",myMainAdapter.getSelectPos()+"");
            // Follows the adapter's highlight instead of the deleted position, so index matches
            // what the strip shows.
            index = myMainAdapter.getSelectPos() + 1;
            if (dataList.get(index - 1) != null) {
                if (dataList.get(index - 1).getImg().startsWith("http")) {
                    Picasso.get().load(dataList.get(index - 1).getImg()).into(bgImage);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(dataList.get(index-1).getImg());
                    if (bitmap != null) {
                        bgImage.setImageBitmap(bitmap);
                    }

                }
                // Three label cases: an empty placeholder gets "选择" and a blank gf text. A filled
                // placeholder gets "删除" and "重选", and a named filled entry gets "规范" and "重选". An
                // entry with an empty img and any other name matches none, so the labels keep
                // their previous text.
                if (dataList.get(index - 1).getImg().equals("") && dataList.get(index - 1).getName().equals("新增照片")) {
                    gfTx.setText("");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("选择");
                } else if (!dataList.get(index - 1).getImg().equals("") && dataList.get(index - 1).getName().equals("新增照片")) {
                    gfTx.setText("删除");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("重选");
                } else if (!dataList.get(index - 1).getImg().equals("") && !dataList.get(index - 1).getName().equals("新增照片")) {
                    gfTx.setText("规范");
                    gfTx.setVisibility(View.GONE);
                    addBtn.setText("重选");
                }
            }
        }
    }
    /**
     * Requests READ_EXTERNAL_STORAGE with request code 1 and then starts the picker right away,
     * without waiting for the answer. The answer arrives in onRequestPermissionsResult.
     */
    private void pickPhoto() {
        //调用相册打开功能（选择照片）
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list always holds one permission here, so the request is made on every pick.
        if (!permissionList.isEmpty()) {  //申请的集合不为空时，表示有需要申请的权限
            ActivityCompat.requestPermissions(PhotoSelectActivity.this, permissionList.toArray(new String[permissionList.size()]), 1); //申请权限
        }

        // ACTION_PICK on the external images collection returns a content URI in the result's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 reads a PictureBean from "picture_result", shows the loading dialog, and
        // decodes and logs the image's size. It does not call takeSuccess.
        if (requestCode == 21) {
            if (data != null) {
                PictureBean picture = data.getParcelableExtra("picture_result");
                Log.e("截图地址",picture.getPath());
                File file=new File(picture.getPath());
                showLoading("");
                Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());//oldBitmap
                Log.e("lyh",bitmap.getWidth()+"height:"+bitmap.getHeight());
            }
        }else if (requestCode == SELECT_IMAGE_RESULT_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    // OSUtils.uriToFile turns the content URI into a File. A null file ends the
                    // handling with no message.
                    File file = OSUtils.uriToFile(selectedImageUri, getApplicationContext());
                    Bitmap oldBitmap = null;
                    if (file != null) {
                        oldBitmap = BitmapFactory.decodeFile(file.getPath());
                        //照片解析出来
                        if (oldBitmap != null) {
                            // The EXIF rotation is applied to the pixels here, because the saved
                            // JPEG is written from the bitmap and does not keep the original EXIF
                            // data.
                            int degree = readPictureDegree(file.getPath());
                            Bitmap bitmap=null;
                            //照片有角度的时候
                            if (degree != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(degree);
                                // Above 5000 px wide, the image is scaled to 80% of each side and
                                // then rotated. For example, 6000x4000 becomes 4800x3200, which
                                // becomes 3200x4800 after a 90° turn.
                                if (oldBitmap.getWidth() > 5000) {
                                    double s = oldBitmap.getWidth();
                                    s = s * 0.8;
                                    double s1 = oldBitmap.getHeight();
                                    s1 = s1 * 0.8;
                                    bitmap = Bitmap.createBitmap(ImageUtil.scaleWithWH(oldBitmap, s, s1), 0, 0, (int) s, (int) s1, matrix, true);
                                } else {
                                    bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
                                }
                            } else {//照片没有角度的时候
                                // Without rotation, images wider than 5000 px are halved on each
                                // side. For example, 6000x4000 becomes 3000x2000. Narrower images
                                // are used as they are.
                                if (oldBitmap.getWidth() > 5000) {
                                    bitmap = ImageUtil.scaleWithWH(oldBitmap, oldBitmap.getWidth() / 2, oldBitmap.getHeight() / 2);
                                } else {
                                    bitmap = oldBitmap;
                                }
                            }
                            Log.e("lyh",bitmap.getWidth()+"height:"+bitmap.getHeight());
                            // Every successful decode reaches takeSuccess with an upright bitmap.
                            takeSuccess(bitmap);

                        } else {
                            // Shown when the file cannot be decoded into a bitmap.
                            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds the same JSON as the back button. setResult must run before super.onBackPressed,
     * which finishes the activity and delivers the intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (dataList.size() > 0 && dataList != null) {
            JSONArray mJArray = new JSONArray();
            for (int i = 0; i < dataList.size() - 1; i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("img", dataList.get(i).getImg());
                    object.put("name", dataList.get(i).getName());
                    object.put("type", dataList.get(i).getType());
                    object.put("id", dataList.get(i).getId());
                    object.put("originType", dataList.get(i).getOriginType());

                    JSONObject disconnection = new JSONObject();
                    disconnection.put("lat", dataList.get(i).getLat());
                    disconnection.put("lon", dataList.get(i).getLon());
                    disconnection.put("address", dataList.get(i).getAddress());
                    disconnection.put("date", dataList.get(i).getCurrentDate());
                    disconnection.put("isNet", dataList.get(i).isNet());
                    object.put("disconnectionData", disconnection);
                    mJArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            resultData = mJArray.toString();
        } else {//界面没有新拍数据
            resultData = "";
        }
        Log.e("resultDate", resultData);
        intent.putExtra("result", resultData);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }


    /**
     * Reads the launch extras into fields and turns the "images" JSON into PhotoBean entries, then
     * appends the placeholder. It then parses the watermark settings from "signature". One
     * formatted timestamp is stamped on every entry made here, so all of them share the same date.
     */
    private void initData() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(new Date());
        images = getIntent().getStringExtra("images");
        // No images is an empty list, so dataList gets the placeholder alone.
        if (TextUtils.isEmpty(images)) {
            images = "[]";
        }
        caseNo = getIntent().getStringExtra("caseNo");
        signature = getIntent().getStringExtra("signature");
        title = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("pageUrl");
        routeType = getIntent().getIntExtra("routeType", 0);
        signatureFlag = getIntent().getBooleanExtra("signatureFlag", false);
        // Quality defaults to 100, the top of the 0–100 range that Bitmap.compress accepts.
        quality = getIntent().getIntExtra("quality", 100);
        index = getIntent().getIntExtra("index", 0);
        Log.e("index","dex"+index);
        if (index == 0) {
            index = index + 1;
        }

        // A JSON error partway through keeps the entries added so far and skips the placeholder.
        if (!TextUtils.isEmpty(images)) {

            try {
                // Each element needs "id", "img", "name" and "type". A missing key throws
                // JSONException, which ends the loop; the catch below keeps what was added.
                JSONArray mArray = new JSONArray(images);
                for (int i = 0; i < mArray.length(); i++) {
                    PhotoBean bean = new PhotoBean();
                    bean.setId(mArray.getJSONObject(i).getInt("id"));
                    bean.setImg(mArray.getJSONObject(i).getString("img"));
                    bean.setName(mArray.getJSONObject(i).getString("name"));
                    bean.setType(mArray.getJSONObject(i).getInt("type"));
                    // A null or absent "originType" becomes "2", the same value takeSuccess sets
                    // on picked photos.
                    if (mArray.getJSONObject(i).isNull("originType")) {
                        bean.setOriginType("2");
                    } else {
                        bean.setOriginType(mArray.getJSONObject(i).getString("originType"));
                    }
                    // Counts every entry not loaded over HTTP, including entries with an empty
                    // img.
                    if (!mArray.getJSONObject(i).getString("img").startsWith("http")) {
                        localCount++;
                    }
                    if (!mArray.getJSONObject(i).getString("name").equals("新增照片")) {
                        slotCount++;
                    }
                    bean.setPhotostate("");
                    // Location and date come from the static values in Applications, not from the
                    // saved "disconnectionData". Only "isNet" is read back from that object.
                    bean.setLon(Applications.lon + "");
                    bean.setLat(Applications.lat + "");
                    bean.setAddress(Applications.address);
                    bean.setCurrentDate(currentDate);

                    // isNet is false unless both "disconnectionData" and its "isNet" are present
                    // and non-null.
                    if (!mArray.getJSONObject(i).isNull("disconnectionData")) {
                        if (!mArray.getJSONObject(i).getJSONObject("disconnectionData").isNull("isNet")) {
                            bean.setNet(mArray.getJSONObject(i).getJSONObject("disconnectionData").getBoolean("isNet"));
                        } else {
                            bean.setNet(false);
                        }
                    } else {
                        bean.setNet(false);
                    }

                    dataList.add(bean);
                }
                // The placeholder's id is one past the parsed count. For example, four entries
                // give the placeholder id 5.
                PhotoBean bean = new PhotoBean();
                bean.setId(dataList.size() + 1);
                bean.setImg("");
                bean.setName("新增照片");
                bean.setPhotostate("");
                bean.setType(2);
                bean.setOriginType("2");

                bean.setLon(Applications.lon + "");
                bean.setLat(Applications.lat + "");
                bean.setAddress(Applications.address);
                bean.setCurrentDate(currentDate);
                bean.setNet(false);
                dataList.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Every signature key is optional. A JSONException stops at the failing key and keeps the
        // values read before it. The background bitmap is built only when the signature is
        // non-empty and signatureFlag is set.
        if (!TextUtils.isEmpty(signature)) {
            try {
                JSONObject object = new JSONObject(signature);
                if (!object.isNull("securityName")){
                    securityName=object.getString("securityName");
                }
                // The key is read under the spelling "contnet", so the caller's JSON must use that
                // spelling for stamp lines to appear.
                if (!object.isNull("contnet")) {
                    JSONObject content=object.getJSONObject("contnet");
                    contentLines.clear();
                    contentLines.addAll(ImageUtil.getContentLines(content));
                }
                if (!object.isNull("color")){
                    color=object.getString("color");
                }
                if (!object.isNull("size")){
                    size=object.getInt("size");
                }
                if(!object.isNull("position")){
                    // A string of the digits 0 to 3. Each digit present turns on one corner stamp
                    // in takeSuccess; for example, "03" gives left-top and right-bottom.
                    positions=object.getString("position");
                }
                if(!object.isNull("family")){
                    family=object.getString("family");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (signatureFlag) {
                // Builds the background watermark from securityName with the fixed arguments
                // shown; it is made once here and reused on each pick.
                bgs = ImageUtil.getSyBgBitmap(mContext, 450, 450, 30, -45, securityName);
            }
        }
    }


    /**
     * Renders the stamp text into two bitmaps through csTx and scales the photo so its shorter
     * side is 900 px. It draws the background and corner stamps on that copy, writes it as a JPEG
     * under dirpath, and stores the path in the selected or placeholder entry. It then moves the
     * selection to the next slot, recycles the working bitmaps and saves the list as JSON under
     * caseNo.
     */
    public void takeSuccess(Bitmap photo) {
        photoTaken = true;
        File dir = new File(dirpath);
        // mkdir creates only the last folder, so the storage root must already exist.
        if (!dir.exists()) {
            //创建文件夹
            dir.mkdir();
        }
        //保存图片
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream outStream = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(new Date());
        try {
            String cont="";
            // The full stamp text needs a network connection, signatureFlag and a non-empty
            // Applications.address. Otherwise the text is "." drawn transparent, so the stamp
            // bitmaps are still built but show nothing.
            if (NetworkUtils.isNetWorkAvailable(PhotoSelectActivity.this)&&signatureFlag&&Applications.address!=null&&!Applications.address.equals("")) {

                // Non-empty lines are joined with newlines before the album marker, date, address
                // and coordinates are added. For example, lines "A", "" and "B" start the text
                // with "A\nB\n".
                for (int i=0;i<contentLines.size();i++){
                    if(!TextUtils.isEmpty(contentLines.get(i))){
                        cont+=contentLines.get(i)+"\n";
                    }
                }
                cont += "（相册）" + currentDate + "\n" + Applications.address + "\nlng:" + Applications.lon + " ; lat:" + Applications.lat + "\n";

                // This branch needs the signature's "color" to be a string Color.parseColor
                // accepts. Without it, the stamp is white.
                csTx.setTextColor(Color.parseColor(color));

            } else {
                cont = ".";
                csTx.setTextColor(Color.TRANSPARENT);

            }
            Log.e("cont",cont);
            // First render: csTx holds the fixed text shown, left-aligned, and its capture goes
            // into bitmap. Below, bitmap takes part only in a null check.
            csTx.setText("1222");
            if (!TextUtils.isEmpty(family)){
                AssetManager mgr = BMapManager.getContext().getAssets();
                Typeface tf = Typeface.createFromAsset(mgr, "widget/res/"+family);
                csTx.setTypeface(tf);
            }
            csTx.setGravity(Gravity.LEFT);
            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, photo, size));
            csTx.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the view size itself to its text. The layout call that follows
            // gives it a real width and height; loadBitmapFromView needs both to be non-zero.
            int sizeSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            csTx.measure(sizeSpec, sizeSpec);
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx.getMeasuredHeight());
            Bitmap bitmap = PhotoSelectActivity.loadBitmapFromView(csTx, true);
            // Second render with the real stamp text, right-aligned; its capture is bitmap1, the
            // source of both scaled stamps.
            csTx.setText(cont);
            csTx.setGravity(Gravity.RIGHT);
            csTx.setTextSize(ImageUtil.getBitmapTextSize(mContext, photo, size));
            csTx.setDrawingCacheEnabled(true);
            sizeSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            csTx.measure(sizeSpec, sizeSpec);
            csTx.layout(0, 0, csTx.getMeasuredWidth(), csTx.getMeasuredHeight());
            Bitmap bitmap1 = PhotoSelectActivity.loadBitmapFromView(csTx, true);
            csTx.destroyDrawingCache();
            int w = photo.getWidth();
            int h = photo.getHeight();
            //最短边
            int max = w > h ? h : w;
            //最短边缩放到的目标长度
            int width =900;
            float scaleRatio = width / (float)max; //获取缩放比例
            //新的宽高
            int newW = (int)(w * scaleRatio);
            int newH = (int)(h * scaleRatio);

            Bitmap bitmapDate;
            // Both branches make the same call, so bitmapDate is bitmap1 scaled by scaleRatio. For
            // example, a 400x120 stamp at 0.3 becomes 120x36.
            if (newW > newH&&bitmap!=null) {
                bitmapDate = ImageUtil.scaleWithWH(bitmap1, bitmap1.getWidth() * scaleRatio, bitmap1.getHeight() * scaleRatio);
            } else {
                bitmapDate = ImageUtil.scaleWithWH(bitmap1, bitmap1.getWidth() * scaleRatio, bitmap1.getHeight() * scaleRatio);
            }
            Bitmap bitmapDate1;
            // bitmapDate1 is built the same way from bitmap1. The right-hand corners use it, and
            // the left-hand corners use bitmapDate.
            if (newW>newH&&bitmap1!=null) {
                bitmapDate1 = ImageUtil.scaleWithWH(bitmap1, bitmap1.getWidth() *scaleRatio , bitmap1.getHeight() * scaleRatio);
            } else {
                bitmapDate1 = ImageUtil.scaleWithWH(bitmap1, bitmap1.getWidth() * scaleRatio, bitmap1.getHeight() * scaleRatio);
            }
            Log.e("水印大小",bitmapDate.getWidth()+"  高："+bitmapDate.getHeight());
            // The photo is scaled by the same ratio as the stamps, so the stamp keeps its size
            // relative to the photo.
            Bitmap bitmapzoom = ImageUtil.scaleWithWH(photo, newW, newH);
            // The stamps go on the scaled copy, with or without the background.
            photo = bitmapzoom;

            // 每一步的结果存入 bitmapzoom，成功时作为下一步的底图 photo
            if (bgs != null&&NetworkUtils.isNetWorkAvailable(PhotoSelectActivity.this)&&Applications.address!=null&&!Applications.address.equals("")) {
                Log.e("ttttt","asdsadsad");
                bitmapzoom = ImageUtil.drawBgBitmap(bitmapzoom, bgs);
                if (bitmapzoom != null) {
                    photo = bitmapzoom;
                }
            }
            // Corners are drawn in the order 0, 1, 2, 3 with a 10 px offset, each on the previous
            // result. An empty positions string draws no corner stamp.
            if (positions.contains("0") && bitmapDate != null) {
                bitmapzoom = ImageUtil.createWaterMaskLeftTop(PhotoSelectActivity.this, photo, bitmapDate, 10, 10);
                if (bitmapzoom != null) {
                    photo = bitmapzoom;
                }
            }
            if (positions.contains("1") && bitmapDate != null) {
                bitmapzoom = ImageUtil.createWaterMaskLeftBottom(PhotoSelectActivity.this, photo, bitmapDate, 10, 10);
                if (bitmapzoom != null) {
                    photo = bitmapzoom;
                }
            }
            if (positions.contains("2") && bitmapDate1 != null) {
                bitmapzoom = ImageUtil.createWaterMaskRightTop(PhotoSelectActivity.this, photo, bitmapDate1, 10, 10);
                if (bitmapzoom != null) {
                    photo = bitmapzoom;
                }
            }
            if (positions.contains("3") && bitmapDate1 != null) {
                bitmapzoom = ImageUtil.createWaterMaskRightBottom(PhotoSelectActivity.this, photo, bitmapDate1, 10, 10);
                if (bitmapzoom != null) {
                    photo = bitmapzoom;
                }
            }
             if (bitmapzoom != null) {
                photo = bitmapzoom;
            }

            // The file is written from the final composed bitmap. A failure in opening or writing
            // it goes to the catches below, which show the exception message in a toast.
            outStream = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            outStream.flush();
            outStream.close();

            // Below size() the pick overwrites an existing entry in place. Equal to size() means
            // the trailing placeholder is selected; an index past the list, as a launch can give,
            // takes it too.
            if (index > dataList.size()) {
                index = dataList.size();
            }
            // Below size() the existing entry keeps its name, id and type. Its path, location,
            // date and originType "2" are replaced, and isNet is set from the current network
            // state.
            if (index<dataList.size())  {
                Log.e("照片地址：", file.getPath());
                dataList.get(index-1).setImg(file.getPath());
                dataList.get(index - 1).setImg(file.getPath());
                dataList.get(index - 1).setPhotostate("");
                dataList.get(index - 1).setLon(Applications.lon + "");
                dataList.get(index - 1).setLat(Applications.lat + "");
                dataList.get(index - 1).setAddress(Applications.address + "");
                dataList.get(index - 1).setCurrentDate(currentDate);
                dataList.get(index - 1).setOriginType("2");
                dataList.get(index - 1).setNet(NetworkUtils.isNetWorkAvailable(PhotoSelectActivity.this));
                // The preview is decoded from the saved file, not taken from the working bitmaps,
                // because those are recycled below.
                Bitmap bitmap3 = BitmapFactory.decodeFile(file.getPath());
                bgImage.setImageBitmap(bitmap3);

            } else if (index == dataList.size()){
                PhotoBean bean=new PhotoBean();
                bean.setId(dataList.size()+1);
                bean.setImg("");
                bean.setName("新增照片");
                bean.setType(2);
                bean.setOriginType("2");
                dataList.add(bean);
                myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
                dataList.get(index - 1).setImg(file.getPath());
                dataList.get(index - 1).setPhotostate("");
                dataList.get(index - 1).setLon(Applications.lon + "");
                dataList.get(index - 1).setLat(Applications.lat + "");
                dataList.get(index - 1).setAddress(Applications.address);
                dataList.get(index - 1).setCurrentDate(currentDate);
                dataList.get(index - 1).setOriginType("2");
                dataList.get(index - 1).setNet(NetworkUtils.isNetWorkAvailable(PhotoSelectActivity.this));
                Bitmap bitmap3 = BitmapFactory.decodeFile(file.getPath());
                bgImage.setImageBitmap(bitmap3);
                Log.e("照片地址：", file.getPath());
            }

            // The adapter takes a 0-based position, so passing the 1-based index highlights the
            // slot after the one just filled.
            myMainAdapter.setSelect(index);

            // Recount the non-http entries, leaving out the trailing placeholder. The title shows
            // the larger of this count and index, over slotCount. For example, 3 local photos, index
            // 2 and 5 named entries give "title 3/5".
            localCount=0;
            for (int i=0;i<dataList.size()-1;i++){
                if(!dataList.get(i).getImg().startsWith("http")){
                    localCount++;
                }
            }
            // For example, with localCount 2 and index 4, the title becomes "title 4/slotCount",
            // because the larger number is shown.
            titleTx.setText(title + " " + (index>=localCount?index:localCount) + "/" + slotCount);

            // index moves to the next slot to match the highlight. For example, filling entry 1
            // leaves index 2 for the next pick.
            index=index+1;
            myMainAdapter.addDatas((ArrayList<PhotoBean>) dataList);
            Log.e("index",index+dataList.get(index-1).getName());
            // Reaching the last slot, the placeholder, clears the gf text and sets "选择". Otherwise
            // only a slot named "新增照片" changes the gf text, to "删除".
            if (index==dataList.size()){
                gfTx.setText("");
                addBtn.setText("选择");
            }else {
                if (dataList.get(index-1).getName().equals("新增照片")){
                    gfTx.setText("删除");
                }
            }
            // Closes the loading dialog when one is showing and does nothing otherwise.
            dismissLoading();
            // Scroll only from the fourth slot on. index - 1 is the adapter's 0-based position.
            if (index>=4){
                recyclerView.scrollToPosition(index-1);
            }
            // bitmapzoom and photo can be the same object; the isRecycled checks keep it from
            // being recycled twice. The preview holds its own bitmap decoded from the file, so
            // recycling here does not clear it.
            if (bitmapzoom!=null&&!bitmapzoom.isRecycled()){
                bitmapzoom.recycle();
            }
            if (bitmapDate!=null&&!bitmapDate.isRecycled()){
                bitmapDate.recycle();
            }
            if (bitmapDate1!=null&&!bitmapDate1.isRecycled()){
                bitmapDate1.recycle();
            }
            if (photo!=null&&!photo.isRecycled()){
                photo.recycle();
            }

            // Same shape as the back-button JSON, plus "photoTime" and "totalTime" in
            // disconnectionData. The placeholder is again left out.
            if (dataList.size() > 0 && dataList != null) {
                JSONArray mJArray = new JSONArray();
                for (int i = 0; i < dataList.size() - 1; i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("img", dataList.get(i).getImg());
                        object.put("name", dataList.get(i).getName());
                        object.put("type", dataList.get(i).getType());
                        object.put("id", dataList.get(i).getId());
                        object.put("originType", dataList.get(i).getOriginType());

                        JSONObject disconnection = new JSONObject();
                        disconnection.put("lat", dataList.get(i).getLat());
                        disconnection.put("lon", dataList.get(i).getLon());
                        disconnection.put("address", dataList.get(i).getAddress());
                        disconnection.put("date", dataList.get(i).getCurrentDate());
                        disconnection.put("isNet", dataList.get(i).isNet());
                        disconnection.put("photoTime", dataList.get(i).getPhotoTime());
                        disconnection.put("totalTime", dataList.get(i).getTotalTime());
                        object.put("disconnectionData", disconnection);
                        mJArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                resultData = mJArray.toString();
            } else {//界面没有新拍数据
                resultData = "";
            }
            // The list is saved under caseNo each time, so the latest picks are kept even if the
            // activity does not return a result.
            spUtil.putString(caseNo, resultData);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }  catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's laid-out size. Bitmap.createBitmap
     * throws IllegalArgumentException for a zero width or height, so the view must be measured and
     * laid out first, as takeSuccess does. A null view returns null.
     */
    public static Bitmap loadBitmapFromView(View view, boolean complex) {
        if (view == null) {
            return null;
        }
        //图片宽高
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Shifting by the negative scroll offsets puts the visible part of the view at the
        // bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());

        view.draw(canvas);
        return b;

    }

    /**
     * flag ends true only when every result is PERMISSION_GRANTED. An empty grantResults array, as
     * after a dismissed request, leaves it true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean flag = true;
        for (int grantResult : grantResults) {
            flag = flag && (grantResult == PackageManager.PERMISSION_GRANTED);

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * bgs lives for the whole activity because every pick reuses it, so it is recycled only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgs != null&&!bgs.isRecycled()) {
            bgs.recycle();
        }
    }

    //水印位置(0左上,1左下,2右上,3右下)
    String positions = "";


    /**
     * Turns the EXIF orientation of the file at path into a clockwise rotation of 90, 180 or 270.
     * Normal, flipped, transposed and missing tags give 0, and so do an empty path and any
     * exception, such as an unreadable file.
     */
    public int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path)){
            return 0;
        }
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {

        }
        return degree;
    }
    /**
     * Returns a mutable copy of src with content drawn as wrapped text in the given color. An
     * empty bitmap or null content returns null, and an empty content returns the plain copy. When
     * isNeedRecycle is set, src is recycled after copying, so the caller must not use it
     * afterwards.
     */
    public Bitmap addTextWatermark(Bitmap src, String content, int textSize, String color, int position, boolean isRecycle, boolean isNeedRecycle) {
        if (isEmptyBitmap(src)) {
            return null;
        }
        if (content == null) {
            return null;
        }
        // The copy is mutable so the Canvas below can draw on it; src is never changed.
        Bitmap ret = src.copy(src.getConfig(), true);
        int width = src.getWidth();
        int height = src.getHeight();
        Log.e("bitmapWidth", "w:" + width + "  h:" + height);
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(src, 0, 0, null);//先把原始图片画上去
        if (!TextUtils.isEmpty(content)) {
            //水印的宽按照screenWidth进行缩放(原图文字大小是按照内存大小的),所以要确保比例相同。
            int textSizeR = dp2px(this, textSize) * width / getScreenWidth();
            TextPaint tp = new TextPaint();
            Rect bounds = new Rect();
            tp.setTextSize(textSize);
            tp.setShadowLayer(0.5f, 0f, 1f, 0xFFFFFF00);//黄色阴影
            tp.setAntiAlias(true);
            tp.getTextBounds(content, 0, content.length(), bounds);
            // color must be a string that Color.parseColor accepts.
            tp.setColor(Color.parseColor(color));
            // Wraps the text to the bitmap width minus textSize pixels, with normal line spacing
            // plus 0.5 px.
            StaticLayout staticLayout = new StaticLayout(content, 0, content.length(), tp, (width - textSize), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.5f, true);
            // Positions 0 and 2 start 8 dp in from the left, scaled to the bitmap, and positions 1
            // and 3 start at half the width. Positions 2 and 3 move the origin down to y = height.
            // Any other value draws no text.
            if (position == 0) {
                canvas.translate(dp2px(this, 8) * width / getScreenWidth(), 0);
                staticLayout.draw(canvas);
            } else if (position == 1) {
                canvas.translate(width / 2, 0);
                staticLayout.draw(canvas);
            } else if (position == 2) {

                canvas.translate(dp2px(this, 8) * width / getScreenWidth(), height);
                staticLayout.draw(canvas);
            } else if (position == 3) {

                canvas.translate(width / 2, height);
                staticLayout.draw(canvas);
            }


        }
        canvas.save();
        canvas.restore();
        // Recycling happens only after the copy and the drawing, which both still read src.
        if (isNeedRecycle && !src.isRecycled()) {
            src.recycle();
        }
        return ret;

    }

    /**
     * Null, zero-width and zero-height bitmaps all count as empty.
     */
    public boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * Width in pixels of the default display.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * Height in pixels of the default display.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Rounds half up through the +0.5 before truncating. For example, 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5 px.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * Returns early while a dialog is showing, so repeated calls never stack dialogs. Touching
     * outside the dialog does not close it.
     */
    public void showLoading(String tip) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Loading_view(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(tip);
        dialog.show();
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
