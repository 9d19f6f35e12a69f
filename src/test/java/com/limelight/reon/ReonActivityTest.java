package com.limelight.reon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

public class ReonActivityTest extends ReonTest {
    @Test
    public void launcherOpensSignIn() throws Exception {
        ReonActivity activity = launch();
        assertTrue(shown(activity, "E-mail") instanceof EditText);
        assertTrue(shown(activity, "Senha") instanceof EditText);
        shown(activity, "Entrar");
        shown(activity, "Criar uma conta");
        FrameLayout root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        BitmapDrawable wallpaper = (BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable();
        assertEquals(0xffdce6fa, wallpaper.getBitmap().getPixel(0, 0));
        ImageView logo = (ImageView) ((ViewGroup) shown(activity, "Reon Cloud").getParent()).getChildAt(0);
        assertEquals(0xff2454ef, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24));
    }
}
