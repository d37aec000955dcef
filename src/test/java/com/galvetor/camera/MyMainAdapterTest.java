/*
 * Tests MyMainAdapter two ways under Robolectric with native graphics, so bitmaps are really
 * encoded and decoded. One test writes a PNG, has showImage load it into an ImageView and polls
 * until the asynchronous load arrives. The other hands the adapter a list twice, lays out a
 * RecyclerView over it and reads the label and colour of the first two rows.
 */
package com.galvetor.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvetor.camera.adapter.MyMainAdapter;
import com.galvetor.camera.bea.PhotoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import example.Engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMainAdapterTest {

    private static PhotoBean slot(String name, String img) {
        PhotoBean bean = new PhotoBean();
        bean.setName(name);
        bean.setImg(img);
        return bean;
    }

    @Test
    public void showImageLoadsALocalFileIntoTheView() throws Exception {
        new Engine();
        File file = new File(Environment.getExternalStorageDirectory(), "formbackup.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new MyMainAdapter(view.getContext()).showImage(view.getContext(), view, file.getPath());
        // Each pass sleeps 50 ms of real time for the background load, then advances the main
        // looper by 250 ms so queued deliveries run. After 100 passes, about 5 s of real time, the
        // loop gives up and the null check fails.
        for (int wait = 0; wait < 100 && view.getDrawable() == null; wait++) {
            Thread.sleep(50);
            // Picasso hands finished loads on in timed batches.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(view.getDrawable());
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theStripShowsTheListItIsHandedOnce() {
        MyMainAdapter adapter = new MyMainAdapter(RuntimeEnvironment.getApplication());
        ArrayList<PhotoBean> slots = new ArrayList<>();
        slots.add(slot("Front", ""));
        slots.add(slot("新增照片", ""));
        // The same list is handed over twice, first with 2 entries and then with 3. A count of 3
        // shows addDatas takes the list as the new contents; appending would give 5.
        adapter.addDatas(slots);
        slots.add(slot("新增照片", ""));
        adapter.addDatas(slots);
        assertEquals(3, adapter.getItemCount());

        RecyclerView strip = new RecyclerView(RuntimeEnvironment.getApplication());
        strip.setLayoutManager(new LinearLayoutManager(strip.getContext()));
        strip.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(strip.getContext());
        parent.addView(strip);
        // RecyclerView creates view holders only after measure and layout. The raw 1000 passed as
        // a MeasureSpec carries the UNSPECIFIED mode with a size of 1000.
        parent.measure(1000, 1000);
        parent.layout(0, 0, 1000, 1000);
        TextView front = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tag_tx);
        TextView added = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tag_tx);
        // The first row's name gets the "1." prefix and the #D0AA89 colour, while the row named
        // 新增照片 shows its name unchanged, in white.
        assertEquals("1.Front", front.getText().toString());
        assertEquals(Color.parseColor("#D0AA89"), front.getCurrentTextColor());
        assertEquals("新增照片", added.getText().toString());
        assertEquals(Color.WHITE, added.getCurrentTextColor());
    }
}
