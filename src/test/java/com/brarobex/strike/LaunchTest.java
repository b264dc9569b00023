package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarobex.strike.ui.LaunchActivity;
import com.brarobex.strike.ui.MainActivity;
import com.brarobex.strike.ui.WalkThroughActivity;
import com.brarobex.strike.utils.SharedPrefUtil;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstRunOpensTheWalkthrough() {
        LaunchActivity launch = start(LaunchActivity.class);
        Intent next = nextStarted(launch);
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
