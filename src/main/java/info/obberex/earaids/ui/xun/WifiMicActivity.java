/*
 * Hosts the navigation_ting and navigation_xun destinations under a bottom navigation bar and
 * handles the result of the microphone permission request. Both destinations are marked top level,
 * so the action bar shows no up arrow on either. A request with code 1 that was not granted opens
 * a dialog. Confirming it opens the system app management settings, and declining it clears
 * AidsState.aidding.
 */
package info.obberex.earaids.ui.xun;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import ui.login.DialogHelper;

import app.aids.AidsState;

import info.obberex.earaids.R;

public class WifiMicActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_mic);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);//添加标题文字显示
        // The menu is inflated in code before setupWithNavController, which links each menu item
        // to the graph destination with the same id.
        navView.inflateMenu(R.menu.bottom_nav);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_ting, R.id.navigation_xun)
                .build();
        // activity_wifi_mic must contain a nav host with id nav_host_fragment_wifimic, or
        // findNavController throws.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_wifimic);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code just goes to super.
        if(requestCode == 1) {
            // Anything other than exactly one granted result counts as a denial, including an
            // empty array from a cancelled request.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                int titleId = R.string.dialog_title_mic_permission;
                int negativeId = R.string.negative_button;
                int msgId = R.string.dialog_content_mic_permission;
                int positiveId = R.string.positive_button;
                DialogHelper.showTwoButtonDialog(this, titleId, msgId,
                        positiveId, negativeId, new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean confirmResult) {
                                if (confirmResult) {
                                    // Opens the general app management list, where the user still
                                    // has to pick this app to grant the permission.
                                    String sAction="android.settings.MANAGE_APPLICATIONS_SETTINGS"; //打开通用应用管理界面
                                    Intent intent=new Intent(sAction);
                                    WifiMicActivity.this.startActivity(intent);
                                } else {
                                    //未给权限
                                    AidsState.instance.setAidding(false);
                                }
                            }
                        });
            }
        }
    }
}
