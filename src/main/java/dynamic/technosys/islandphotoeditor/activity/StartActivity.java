/*
 * Home screen with three choices, each tap starting its own activity: the landscape path, the
 * portrait path and the creations screen. It keeps no state and waits for no result. Each listener
 * only starts the next screen, leaving this one below it so Back returns here.
 */
package dynamic.technosys.islandphotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import dynamic.technosys.islandphotoeditor.R;

public class StartActivity extends AppCompatActivity {

    /**
     * Each row is looked up by id in activity_start and only used to take a tap.
     */
    LinearLayout landscapeLayout,portraitLayout,creationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        landscapeLayout=(LinearLayout)findViewById(R.id.ll_landscape);
        portraitLayout=(LinearLayout)findViewById(R.id.ll_portrait);
        creationLayout=(LinearLayout)findViewById(R.id.ll_creation);

        landscapeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this,MainLandscapeActivity.class));
            }
        });
        portraitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this,MainPotraitActivity.class));
            }
        });
        creationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this,CreationActivity.class));
            }
        });
    }
}
