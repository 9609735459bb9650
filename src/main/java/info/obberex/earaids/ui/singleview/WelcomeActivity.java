/*
 * Shows the welcome layout with the action bar hidden and closes it when quit is called. A
 * sleeping task on BackgroundExecutor also calls quit once 30 seconds have passed.
 */
package info.obberex.earaids.ui.singleview;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import info.obberex.earaids.R;

import util.BackgroundExecutor;

public class WelcomeActivity extends AppCompatActivity {

    //--------------- 点击事件区 ---------------

    public void quit(View v){
        // The View argument is unused, so the timer calls this with null.
        finish();
    }

    //--------------- 系统事件区 ---------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // hide the title bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        // close the welcome page after 30 seconds
        BackgroundExecutor.executor.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // 30000 ms is 30 seconds, during which this task holds one executor thread; an
                    // interrupt skips quit and leaves the page open.
                    Thread.sleep(30000);
                    quit(null);
                } catch (InterruptedException e) {
                    String msg = e.getMessage();
                }
            }
        });
    }


}
