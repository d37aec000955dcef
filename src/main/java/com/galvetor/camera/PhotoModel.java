/*
 * Bridges a JavaScript page host to native camera, album and saved-data screens. Each jsmethod_
 * entry reads its arguments from a UZModuleContext and then either starts an activity or answers
 * at once through that context. jsmethod_initCamera stores its context in moduleContext, so
 * onActivityResult and setRt later answer the call that opened the camera or album screen; a new
 * initCamera call replaces that target. Saved data lives in SPUtil under a caseNo key. The static
 * instance and resultDates are shared by every caller of getInstance and setDates.
 */
package com.galvetor.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetor.camera.adapter.MyMainAdapter;
import com.galvetor.camera.bea.PhotoBean;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoModel extends UZModule {

    /**
     * Records itself in the static instance, so getInstance returns the module built most
     * recently, or null before any is built.
     */
    public PhotoModel(UZWebView webView) {
        super(webView);
        instance = this;
    }

    @Override
    protected void onClean() {
        super.onClean();
    }

    public static List<PhotoBean> resultDates = new ArrayList<>();

    /**
     * Replaces the contents rather than the reference, so holders of resultDates see the new
     * items; passing resultDates itself clears it first and leaves it empty.
     */
    public static void setDates(List<PhotoBean> dates) {
        resultDates.clear();
        resultDates.addAll(dates);
    }

    /**
     * Set only by jsmethod_initCamera; null until then, which makes setRt and onActivityResult
     * send nothing.
     */
    public UZModuleContext moduleContext;

    /**
     * 将页面地址返回给js
     */
    public void setRt() {
        // url holds the pageUrl of the latest jsmethod_initCamera call, or empty before one.
        if (moduleContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("url", url);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    /**
     * 启动主索引
     *
     * @param moduleContext
     */
    public void jsmethod_startBi(UZModuleContext moduleContext) {
        String pageUrl = moduleContext.optString("url");
        // Started with startActivity rather than startActivityForResult, so onActivityResult is
        // not involved and this call is never answered.
        startActivity(new Intent(context(), StartBiActivity.class).putExtra("url", pageUrl));
    }

    /**
     * 读取缓存数据
     * @param moduleContext
     */
    public void jsmethod_getDate(UZModuleContext moduleContext) {
        String caseNo = moduleContext.optString("caseNo");
        SPUtil spUtil = new SPUtil(context());
        // Both branches answer with success and the same caseNo, result and msg keys; a missing
        // key gives an empty result and a not-found message rather than an error.
        if (spUtil.contains(caseNo)) {
            // Every backslash is stripped before sending, so a stored {\"a\":1} goes out as
            // {"a":1}.
            String result = spUtil.getString(caseNo, "").replace("\\", "");
            Log.e("result", result);
            JSONObject ret = new JSONObject();
            try {
                ret.put("caseNo", caseNo);
                ret.put("result", result);
                ret.put("msg", "数据返回成功！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("caseNo", caseNo);
                ret.put("result", "");
                ret.put("msg", "未查询到主索引数据信息！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    /**
     * 清除缓存数据
     * @param moduleContext
     */
    public void jsmethod_dateClear(UZModuleContext moduleContext) {
        String caseNo = moduleContext.optString("caseNo");
        SPUtil spUtil = new SPUtil(context());
        // Removes only when present; either way the caller gets a success answer whose msg tells
        // which case happened.
        if (spUtil.contains(caseNo)) {
            spUtil.remove(caseNo);
            JSONObject ret = new JSONObject();
            try {
                ret.put("caseNo", caseNo);
                ret.put("msg", "数据清除成功！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("caseNo", caseNo);
                ret.put("msg", "未找到数据！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    /**
     * 清除所有缓存
     * @param moduleContext
     */
    public void jsmethod_dateClearAll(UZModuleContext moduleContext) {
        SPUtil spUtil = new SPUtil(context());
        // Removes every entry in the SPUtilCamera preferences file, not only caseNo entries,
        // including any photo state stored through SPUtil.
        spUtil.clear();
        JSONObject ret = new JSONObject();
        try {
            ret.put("msg", "数据清除成功！");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    private View mContentView;
    private RecyclerView recyclerView;
    private Button addBtn;
    private TextView gfTx;
    private TextView titleTx;
    private List<PhotoBean> dataList;
    private MyMainAdapter myMainAdapter;
    private boolean isAlbum;
    private TextView backTx;
    private TextView turnTx;
    private ImageView swImage;
    private LinearLayout camera_preview;
    private Camera mCamera;
    boolean isLight;
    Camera.Parameters parameters;
    private String images = "";
    private static PhotoModel instance;
    String url = "";

    public static PhotoModel getInstance() {
        return instance;
    }


    public void jsmethod_initCamera(UZModuleContext moduleContext) {
        // Stored before the screen starts, so onActivityResult and setRt answer this call.
        this.moduleContext = moduleContext;
        // Rebuilt on each call; images is expected to be JSON array text whose objects carry id,
        // img, name and type.
        dataList = new ArrayList<>();
        String images = moduleContext.optString("images");
        if (!images.equals("")) {
            this.images = images;
            JSONArray jsonArray = null;
            try {
                // A malformed entry ends the loop, so items before it stay in dataList and later
                // ones are dropped, while the raw images string is still forwarded unchanged.
                jsonArray = new JSONArray(images);
                for (int i = 0; i < jsonArray.length(); i++) {
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setId(jsonArray.getJSONObject(i).getInt("id"));//id
                    photoBean.setImg(jsonArray.getJSONObject(i).getString("img"));//类型图片
                    photoBean.setName(jsonArray.getJSONObject(i).getString("name"));//类型名
                    photoBean.setType(jsonArray.getJSONObject(i).getInt("type"));//支持，不支持
                    dataList.add(photoBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String signature = moduleContext.optString("signature");
        String title = moduleContext.optString("title");
        moduleContext.optString("fixedOn");
        String caseNo = moduleContext.optString("caseNo");
        boolean signatureFlag = moduleContext.optBoolean("signatureFlag");
        String pageUrl = moduleContext.optString("pageUrl");
        url = pageUrl;
        //编辑索引值
        int index = moduleContext.optInt("index");
        //routeType：0相机，1相册，默认0
        int routeType = moduleContext.optInt("routeType");
        //图片质量
        int quality = moduleContext.optInt("quality");
        boolean saveAlbum;
        // saveAlbum and qualityAlbum fall back to false and 0 when absent, and only the camera
        // screen receives them.
        if (!moduleContext.isNull("saveAlbum")) {
            saveAlbum = moduleContext.optBoolean("saveAlbum");
        } else {
            saveAlbum = false;
        }
        int qualityAlbum;
        if (!moduleContext.isNull("qualityAlbum")) {
            qualityAlbum = moduleContext.optInt("qualityAlbum");
        } else {
            qualityAlbum = 0;
        }
        // Both screens use request code 100; a routeType other than 0 or 1 starts nothing and the
        // call is never answered.
        if (routeType == 0) {//相机
            startActivityForResult(new Intent(context(), CameraActivityNew.class).putExtra("images", images)
                    .putExtra("signature", signature).putExtra("title", title).putExtra("pageUrl", pageUrl).putExtra("routeType", routeType).putExtra("quality", quality)
                    .putExtra("saveAlbum", saveAlbum).putExtra("qualityAlbum", qualityAlbum).putExtra("signatureFlag", signatureFlag).putExtra("caseNo", caseNo).putExtra("index", index), 100);
        } else if (routeType == 1) {//相册
            startActivityForResult(new Intent(context(), PhotoSelectActivity.class).putExtra("images", images).
                    putExtra("signature", signature).putExtra("title", title).putExtra("pageUrl", pageUrl).putExtra("routeType", routeType)
                    .putExtra("quality", quality).putExtra("caseNo", caseNo).putExtra("signatureFlag", signatureFlag).putExtra("index", index), 100);
        }
    }

    /**
     * startActivityForResult的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_CANCELED is answered, whatever the request code.
        // Any other code, including RESULT_OK, sends nothing back.
        if (resultCode == Activity.RESULT_CANCELED) {
            // A returning screen may give no intent or no extras, so result falls back to null and
            // the caller receives an empty result.
            String result = (data != null && data.getExtras() != null) ? data.getExtras().getString("result") : null;
            if (result != null) {
                // Same backslash stripping as jsmethod_getDate, e.g. {\"id\":1} becomes {"id":1}.
                String result1 = result.replace("\\", "");
                Log.e("result",result1);
                // Nothing is sent if no jsmethod_initCamera call has stored a context.
                if (moduleContext != null) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("result", result1);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            } else {
                if (moduleContext != null) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("result", "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.success(ret, false);
                }
            }
        }


    }

}
