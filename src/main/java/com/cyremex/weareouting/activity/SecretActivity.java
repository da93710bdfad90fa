/*
 * Shows a fixed web page in a WebView beneath a back button that closes the activity; onCreate
 * binds both views, then calls initData to start loading the page.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.SecretAdapter;
import com.cyremex.weareouting.model.Secret;

import java.util.ArrayList;
import java.util.List;

public class SecretActivity extends AppCompatActivity {
    private String TAG = "SecretActivity";

    private WebView wvwebview;
    private ImageView ivgoback;

    private RecyclerView rv_secret_list;
    private SecretAdapter secretAdapter;
    private List<Secret> listsecret = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, SecretActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);

        ivgoback = this.findViewById(R.id.ivgoback);
        wvwebview = this.findViewById(R.id.wvwebview);

        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initData();
    }

    /**
     * Relies on wvwebview being bound in onCreate, so calling it before that point would reach a
     * null view.
     */
    public void initData() {
        wvwebview.loadUrl("http://www.app-host.example/personsecret");
    }
}
