package com.zennera.geofencing.lib_zennera.androidz.services;

// Fills the log file with dummy lines until it reaches the given size, at most the 50 KB that
// write keeps before it clears the file.
class LogFiller implements Runnable {
    LoggerService.MyFileFactory factory;
    int sizeKb;

    @Override
    public void run() {
        while ((factory.file.length()) < Math.min(sizeKb, 50) * 1024) {
            factory.write("data");
        }

    }

}
