package com.zennera.geofencing.lib_zennera.androidz.services;

// Fills the log file with dummy lines until it reaches the given size.
class LogFiller implements Runnable {
    LoggerService.MyFileFactory factory;
    int sizeKb;

    @Override
    public void run() {
        while ((factory.file.length()) < sizeKb * 1024) {
            factory.write("data");
        }

    }

}
