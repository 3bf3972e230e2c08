package com.Aldatro;

import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.platinmods.Injection;
import com.unity3d.player.UnityPlayerActivity;

public class AldatroActivity extends UnityPlayerActivity {

    private  static int androidStartTime;
    public static int getApplicationStartTimestamp() {
        return androidStartTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // платина
        Injection.Start(this);

        byte[] valueDecoded= Base64.decode("TElURUFQS1MuQ09NICYgOU1PRC5DT00=", Base64.DEFAULT);
        Toast.makeText(this, new String(valueDecoded), Toast.LENGTH_LONG).show();

        super.onCreate(savedInstanceState);

        // capture app start timestamp
        androidStartTime = (int) (System.currentTimeMillis() / 1000);

    }

}
