/*
 * Singleton logger that appends timestamped entries to a file named logger in the app's files
 * directory and mirrors each message to Logcat and to an optional listener. init must run before
 * getInstance, which throws otherwise, while the static logMessage helpers silently drop messages
 * until then. File work goes through the inner MyFileFactory: writes run in AsyncTask background
 * tasks under a lock, the file is emptied once it passes 50 KB, and reads return their text to a
 * callback on the main thread.
 */
package com.zennera.geofencing.lib_zennera.androidz.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IFileFactory;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ILogFactory;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

public class LoggerService implements ILogFactory {


    private MyFileFactory fileFactory;
    private static LoggerService instance;
    private Function formatter;
    private Action2 logListener;

    public static LoggerService getInstance() {

        if (instance == null) {
            throw new NullPointerException("not initialised yet");
        } else {
            return instance;
        }

    }

    /**
     * Newlines are removed so the whole stack trace fits on one line of the log file.
     */
    private String stackTraceToString(Exception e) {
        if (e == null) {
            return "";
        } else {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            return errors.toString().replace("\n", "");
        }
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LoggerService(context);
        }
    }


    /**
     * Calendar months count from zero, hence the +1. The result has the form year-month-day
     * hours:minutes:seconds, with every field after the year padded to two digits.
     */
    private String timestamp() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);

    }

    public static void logMessage(String tag, String msg) {
        if (instance != null) {
            instance.log(tag, msg);
        }
    }

    public static void logFormattedMessage(String tag, String msg, Object... args) {
        if (instance != null) {
            instance.log(tag, String.format(msg, args));
        }
    }

    @Override
    public void log(String tag, String... messages) {
        // The file gets one line that holds all the raw messages as Arrays.toString renders them,
        // so tag A with messages x and y gives @<timestamp>_A:: [x, y]. Logcat and the listener
        // below receive each message on its own after the formatter step.
        fileFactory.writeAsync("@" + timestamp() + "_" + tag + ":: " + Arrays.toString(messages));
        for (String msg : messages
        ) {

            String eventMsg = (String) ListenerExecutor.applyOrDefault(formatter, msg, msg);

            Log.e(tag, eventMsg);
            ListenerExecutor.invokePair(logListener, LogType.E, tag + ": " + eventMsg);
        }

    }

    public boolean clearLog() {
        return fileFactory.clear();
    }

    public void logException(String tag, String msg, Exception e) {
        if (msg == null) {
            msg = "null msg in e";
        }

        String eventMsg = (String) ListenerExecutor.applyOrDefault(formatter, msg, msg);

        // Unlike log, this entry spans two file lines: the one-line stack trace, then the
        // formatted message after the line break.
        fileFactory.writeAsync("@" + timestamp() + "_" + tag + ":: exception{" + stackTraceToString(e) + "}\nmsg : {" + eventMsg + "}");
        Log.e(tag, eventMsg, e);
        ListenerExecutor.invokePair(logListener, LogType.E, tag + ": " + eventMsg);
    }

    public void readLog(int sizeKb, Action callBack) {
        fileFactory.readAsync(sizeKb, callBack);
    }

    public void setFormatter(Function formatter) {
        this.formatter = formatter;
    }

    public void setLogListener(Action2 logListener) {
        this.logListener = logListener;
    }

    class MyFileFactory implements IFileFactory {

        File file;

        /**
         * Opening a PrintWriter on the file truncates it to zero length, and false is returned
         * only when the file cannot be opened.
         */
        public boolean clear() {
            try {
                PrintWriter pw = new PrintWriter(file);
                pw.print("");
                pw.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        }

        /**
         * Reads line by line and stops after the line that pushes the text past limitKb × 1024
         * characters. With limitKb 30 it stops once 30720 characters are passed, so it can
         * overshoot by one line. limitKb 0 reads the whole file, and a missing file returns the
         * text file not found in place of the log.
         */
        public String read(int limitKb) {

            try {
                Scanner scanner = new Scanner(file);
                StringBuilder returnValue = new StringBuilder("");
                while (scanner.hasNextLine()) {
                    returnValue.append(scanner.nextLine()).append("\n");

                    if (limitKb != 0) {
                        if (returnValue.length() > (limitKb * 1024)) {
                            break;
                        }

                    }
                }

                scanner.close();
                return returnValue.toString();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "file not found";
            }
        }


        /**
         * read runs in doInBackground and the callback runs from onPostExecute, which AsyncTask
         * calls on the main thread, so callbacks may update views.
         */
        public void readAsync(int limitKb, Action callBack) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    return read(limitKb);
                }

                @Override
                protected void onPostExecute(String string) {
                    super.onPostExecute(string);
                    ListenerExecutor.invokeSingle(callBack, string);
                }

            }.execute();
        }


        public void write(String msg) {
            // The lock on this factory keeps the size check, the clear and the append of
            // concurrent writeAsync tasks from interleaving.
            synchronized (this) {
            try {
                // the log file is cleared once it grows past 50 KB
                if (file.length() > 50 * 1024) {
                    clear();
                }
                msg += "\n";

                // FileWriter in append mode adds text to the end of the file and is closed by
                // try-with-resources. Any I/O error is only printed, so the message is lost.
                try (Writer writer = new FileWriter(file, true)) {
                    writer.append(msg);
                    writer.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
         }

        public void writeAsync(String message) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    write(message);
                    return null;
                }
            }.execute();
        }


        public MyFileFactory(Context context) {
            // The file is created here if it is absent. A creation failure is only printed, and
            // later reads then report the missing file.
            file = new File(context.getFilesDir().getAbsolutePath() + "/logger");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    private LoggerService(Context context) {
        fileFactory = new MyFileFactory(context);
    }

    public enum LogType {
        E,
        V
    }
}
