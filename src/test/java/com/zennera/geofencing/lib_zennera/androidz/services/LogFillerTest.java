package com.zennera.geofencing.lib_zennera.androidz.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogFillerTest {

    @Test
    public void aTargetAboveTheFilesLimitFillsToTheLimitAndStops() throws InterruptedException {
        LoggerService.init(RuntimeEnvironment.getApplication());
        LogFiller filler = new LogFiller();
        // MyFileFactory is an inner class of LoggerService, so LoggerService has to be initialised
        // first.
        filler.factory = LoggerService.getInstance().new MyFileFactory(RuntimeEnvironment.getApplication());
        filler.factory.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filled");
        // The target of 60 KB is above the limit. The file must reach at least 50 KiB, that is
        // 51,200 bytes, and the thread must end.
        filler.sizeKb = 60;
        Thread filling = new Thread(filler);
        // As a daemon, a filler that never stops cannot keep the JVM alive.
        filling.setDaemon(true);
        filling.start();
        // The join waits at most thirty seconds. If the thread is still alive after that, the
        // filler is stuck.
        filling.join(30000);
        assertFalse("still filling", filling.isAlive());
        assertTrue(filler.factory.file.length() >= 50 * 1024);
    }
}
