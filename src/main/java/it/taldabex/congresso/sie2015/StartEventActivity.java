/*
 * Splash screen for one event: it shows the event's splash image when that file exists, then after
 * one second opens EventMenuActivity and finishes. The image name comes from Configuration and the
 * folder from Tools.
 */
package it.taldabex.congresso.sie2015;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.io.File;

public class StartEventActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_event);

        Tools t = Tools.getInstance(this);
        Configuration c = Configuration.getInstance(this);

        // The path is the mix folder, then the configured splash name, then the suffix "_as6.png".
        // With the default folders, a name "x" gives "<files dir>/data/mix/x_as6.png".
        File imgFile = new File(t.getDataMixDir()+"/"+c.getSplashImageEvent()+"_as6.png");
        Log.d("Start Splash Event", t.getDataMixDir()+"/"+c.getSplashImageEvent()+"_as6.png");
        // With no such file, the layout's own image stays in place and the timer below still runs.
        if (imgFile.exists() && !imgFile.isDirectory()) {
            Log.d("Start Splash Event abs", imgFile.getAbsolutePath());
            Bitmap myBitmap   = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ImageView imgV = (ImageView) findViewById(R.id.splash_image_event);
            imgV.setImageBitmap(myBitmap);
            imgV.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // This Handler is created on the main thread, so the task runs there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                try {
                    intent = new Intent(StartEventActivity.this, EventMenuActivity.class);
                    StartEventActivity.this.startActivity(intent);
                } catch (Exception e) {
                    // If starting the menu fails, the error is only printed and the splash is
                    // still finished.
                    e.printStackTrace();
                }

                /* Finish splash activity so user cant go back to it. */
                StartEventActivity.this.finish();
            }
        }, 1000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

}
