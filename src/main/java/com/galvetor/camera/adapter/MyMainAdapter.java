package com.galvetor.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetor.camera.R;
import com.galvetor.camera.bea.PhotoBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MyMainAdapter extends BaseRecyclerAdapter<PhotoBean> {

    private int height;
    private int width;
    private Context mContext;



    public MyMainAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public void addDatas(ArrayList<PhotoBean> datas) {
        super.addDatas(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_item, parent, false);
        return new MyHolder(v);
    }
    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is
     * highlighted until setSelect is called.
     */
    int selectPos;

    public void setSelect(int selectPos) {
        this.selectPos = selectPos;
        // A full rebind is needed because both the previously and the newly selected rows must
        // change color and background.
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return selectPos;
    }



    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position, PhotoBean bean) {
        if (holder instanceof MyHolder) {
            // Both branches set color and background, since a recycled holder may still show the
            // look of another position.
            if (selectPos == position) {
                ((MyHolder) holder).title.setTextColor(Color.parseColor("#D0AA89"));
                ((MyHolder) holder).tgs.setBackgroundResource(R.drawable.select_bg);
           } else {
                ((MyHolder) holder).title.setTextColor(Color.WHITE);
                ((MyHolder) holder).tgs.setBackgroundResource(R.drawable.no_select_bg);
            }
            // The entry named 新增照片 gets no number; every other row gets a 1-based prefix, e.g.
            // position 2 named "Front" reads "3.Front".
            if (bean.getName().equals("新增照片")) {
                ((MyHolder) holder).title.setText(bean.getName());
            } else {
                ((MyHolder) holder).title.setText((position + 1) + "." + bean.getName());
            }
            if (!TextUtils.isEmpty(bean.getImg())) {
                // Strings starting with "http" load through Picasso; others are decoded from a
                // local file on the calling thread, and a file that fails to decode leaves the
                // view unchanged.
                if (bean.getImg().startsWith("http")) {
                    Picasso.get().load(bean.getImg()).into(((MyHolder) holder).productImg);
                }else {
                    Bitmap bm = BitmapFactory.decodeFile(bean.getImg());
                    if (bm!=null){
                        ((MyHolder) holder).productImg.setImageBitmap(bm);
                    }
                 }
            } else{
                ((MyHolder) holder).productImg.setImageResource(R.mipmap.renshu_icon);
            }
           ((MyHolder) holder).productImg.setAlpha(0.6f);
        }
    }

    public void showImage(Context context, ImageView imageView, String path) {
        Uri imageUri;
        if (path.startsWith("http")) {
            imageUri = Uri.parse(path);
        } else {
            if (path.startsWith("file://") &&  Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                path = Uri.parse(path).getPath();
            }
            File picturePath = new File(path);

            if (picturePath.exists()) { // 本机文件
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".fileprovider"; getUriForFile throws
                    // if no provider with that authority is declared.
                    imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", picturePath);
                } else {
                    imageUri = Uri.fromFile(picturePath);
                }
            } else {
                imageUri = Uri.parse(path);
            }
        }
        Picasso.get().load(imageUri).into(imageView);
    }

    class MyHolder extends BaseRecyclerAdapter.Holder {
        ImageView  productImg;
        TextView title;

        LinearLayout ll,tgs;
        View view;

        public MyHolder(View itemView) {
            super(itemView);
            view = itemView;
            productImg = view.findViewById(R.id.tag_img);

            ll = view.findViewById(R.id.ll_tg);
            title = view.findViewById(R.id.tag_tx);
            tgs = view.findViewById(R.id.tgs);
        }
    }

}
