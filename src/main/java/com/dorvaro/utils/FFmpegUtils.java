/*
 * Runs a bundled ffmpeg binary to re-encode a video and shows progress in dialogs on the given
 * Activity. initialize copies the ffmpeg asset into the app's data directory on a background task
 * while a dialog is shown, and retries when the asset is not found. runCommand stores the input,
 * output, aspect and bitrate in static fields and starts VideoConvert, whose background step calls
 * convertVideo. Progress parsed from ffmpeg's output drives a horizontal progress bar, and the
 * listener receives true or false at the end. All state is static, so initialize must finish
 * before runCommand, and only one conversion's settings are held at a time.
 */
package com.dorvaro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class FFmpegUtils {
    /**
     * Set by initialize; it is both the target of the asset copy and the program convertVideo
     * runs.
     */
    private static String FFMPEG_PATH;

    private static Interfaces.OnVideoCompressed listener_;
    private static String input_;
    private static String output_;
    private static String resolution_;
    private static String bitrate_;
    /**
     * ffmpeg's standard input while a conversion runs, used by quitRendering; null outside that
     * window.
     */
    private static BufferedWriter writer;

    static ProgressDialog mProgress;
    static Activity activity_;
    /**
     * nDuration is the input length in milliseconds from getDuration, and 0 turns off progress
     * updates; nRetries counts copy retries made after a not-found result.
     */
    static int nDuration=0;
    static int nRetries=0;

    public static void initialize(Activity activity)
    {
        activity_ = activity;
        FFMPEG_PATH = "/data/data/" + activity_.getPackageName() + "/ffmpeg";
        nRetries = 0;

        // The dialog stays up until InitFFMpegFile's onPostExecute hides it.
        showProgressDialog();
        new InitFFMpegFile().execute();
    }

    /**
     * The arguments are kept in static fields that convertVideo reads on the background thread;
     * resolution and bitrate may be null to leave those options out.
     */
    public static void runCommand(String input, String output, String resolution, String bitrate, Interfaces.OnVideoCompressed listener) {
        listener_ = listener;
        input_ = input;
        output_ = output;
        resolution_ = resolution;
        bitrate_ = bitrate;

        new VideoConvert().execute();
    }


    /**
     * Called from onPostExecute, which AsyncTask runs on the UI thread, as dialogs require.
     */
    private static void showMessage(String title, String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity_, AlertDialog.THEME_HOLO_LIGHT);
        ad.setTitle(title)
                .setMessage(msg)
                .setNegativeButton("Ok", null)
                .create();
        ad.show();
    }

    /**
     * doInBackground turns any Throwable from convertVideo into a false result; onPreExecute and
     * onPostExecute show and dismiss a non-cancelable progress dialog running from 0 to 100.
     */
    private static class VideoConvert extends AsyncTask<Void, Integer, Boolean>{
        ProgressDialog dialog;
        boolean isOk = true;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                convertVideo(new OnProgressUpdate() {
                    @Override
                    public void onUpdate(int val, int total) {
                        // publishProgress hands the percent to onProgressUpdate on the UI thread.
                        publishProgress(val);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity_, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMessage("Converting...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (isOk) {
                if(listener_ != null){
                    listener_.onVideoCompressed(true);
                }
            } else {
                showMessage("Converting...", "Failed!");
                if(listener_ != null){
                    listener_.onVideoCompressed(false);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Returns the metadata duration in milliseconds, or 0 when the path cannot be opened.
     */
    public static int getDuration(String filePath){
        int duration = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return 0;
        }
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException ex) {
        }

        return duration;
    }

    public static void  convertVideo(OnProgressUpdate progressListener) {

        String watermarkfile = null;
        // Makes the copied binary executable before each run; waitFor blocks until chmod exits.
        final String[] cmdinitial = {"/system/bin/chmod", "755", FFMPEG_PATH};

        ProcessBuilder pbinitial = new ProcessBuilder(cmdinitial);
        nDuration = getDuration(input_);


        try {
            Process procesinitial = pbinitial.start();
            procesinitial.waitFor();
            procesinitial.destroy();

            ArrayList<String> cmdList = new ArrayList<String>();

            cmdList.add(FFMPEG_PATH);
            cmdList.add("-i");
            cmdList.add(input_);
            cmdList.add("-acodec");
            cmdList.add("aac");
            cmdList.add("-strict");
            cmdList.add("experimental");
            cmdList.add("-ac");
            cmdList.add("2");
            cmdList.add("-vcodec");
            cmdList.add("mpeg4");
            cmdList.add("-preset");
            cmdList.add("ultrafast");

            if (resolution_ !=null) {
                cmdList.add("-aspect");
                cmdList.add(resolution_);
            }

            if (bitrate_ !=null) {
                cmdList.add("-vb");
                cmdList.add(bitrate_);
            }

            cmdList.add("-y");
            cmdList.add(output_);

            String[] cmdarr=cmdList.toArray(new String[cmdList.size()]);
            ProcessBuilder pbone=new ProcessBuilder(cmdarr);
            // Merging stderr into stdout lets one reader see ffmpeg's log, which is where the
            // progress lines are written.
            Process procesone = pbone.redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(procesone.getInputStream()));
            writer=new BufferedWriter(new OutputStreamWriter(procesone.getOutputStream()));
            StringBuilder log=new StringBuilder();
            log.append(cmdarr);
            String line;
            // Reads until ffmpeg closes its output, so this background thread is blocked for the
            // whole conversion.
            while(true){
                line=reader.readLine();
                if(line==null){
                    break;
                }
                log.append(line);
                log.append("\n");

                // ffmpeg progress lines carry "time=HH:MM:SS.xx"
                if(line.indexOf("time=")>0){
                    // Takes the 11 characters after "time=" and splits them on colons into hours,
                    // minutes and seconds.
                    String[] timeArray=line.substring(line.indexOf("time")+5,(line.indexOf("time")+16)).split(":");
                    if(timeArray.length>2 && nDuration>0){
                        float fcurTime=0.0f;
                        // Example: time=00:01:30.50 gives 90500 ms, and with nDuration 181000 the
                        // percent is 90500*100/181000 = 50; the nDuration>0 check keeps the
                        // division from dividing by zero.
                        fcurTime=(Float.parseFloat(timeArray[0])*60*60*1000)+(Float.parseFloat(timeArray[1])*60*1000)+(Float.parseFloat(timeArray[2])*1000);
                        progressListener.onUpdate(Math.round(fcurTime)*100/nDuration, nDuration);
                    }}
            }

            // Clearing the writer makes quitRendering do nothing once ffmpeg has finished.
            writer=null;

            if (!log.toString().contains("frame="))
            {
                log.append("Commands");
                log.append("\n");
                log.append(Arrays.toString(cmdarr));
            }



        } catch (Exception e) {
            // Wrapped so that VideoConvert's catch reports the conversion as failed.
            throw new RuntimeException(e);
        }

        if (!TextUtils.isEmpty(watermarkfile))
        {
            try {
                final File watermark = new File(watermarkfile);

                if (watermark.exists()) {
                    watermark.delete();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Sending q on ffmpeg's standard input asks it to stop encoding and close the output; nothing
     * is sent when no conversion is running.
     */
    public static void quitRendering() throws IOException {
        if (writer != null) {
            writer.write("q");
            writer.flush();
        }
    }

    /**
     * Back presses and outside touches cannot dismiss it; hideProgressDialog closes it.
     */
    public static void showProgressDialog(){
        mProgress = new ProgressDialog(activity_, AlertDialog.THEME_HOLO_LIGHT);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    public static void hideProgressDialog(){
        if(mProgress != null){
            mProgress.dismiss();
            mProgress = null;
        }
    }

    public static interface OnProgressUpdate {
        void onUpdate(int percent, int totalTime);
    }

    /**
     * Copies a stream to a file path in 1024-byte chunks until read returns -1, replacing any
     * existing file.
     */
    public static class FileMover {

        InputStream inputStream;
        String destination;

        public FileMover(InputStream inputStream, String destination) {
            this.inputStream = inputStream;
            this.destination = destination;
        }

        public void moveIt() throws IOException {
            BufferedOutputStream bufferedOutput = null;

            bufferedOutput = new BufferedOutputStream(new FileOutputStream(new File(destination)));

            byte[] buffer = new byte[1024];
            int read;

            while ((read = inputStream.read(buffer)) >= 0) {
                bufferedOutput.write(buffer, 0, read);
            }

            bufferedOutput.flush();
            bufferedOutput.close();

        }
    }

    /**
     * Result codes: 0 means copied, 1 means another IOException, 2 means FileNotFoundException;
     * the not-found catch comes first because it is a subclass of IOException.
     */
    private static class InitFFMpegFile extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                FileMover fm = new FileMover(activity_.getAssets().open("ffmpeg"), FFMPEG_PATH);
                fm.moveIt();
            } catch (FileNotFoundException e) {
                return 2;
            } catch (IOException e) {
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            hideProgressDialog();

            // Code 1 shows a free-space error whose OK button finishes the activity; code 2 starts
            // a fresh copy while nRetries++ is below 3, so there are at most three retries before
            // it stops trying.
            if (result != 0) {
                if (result == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
                    builder.setTitle("ERROR!").setMessage("You don't have enough free space on your device!")
                            .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity_.finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (nRetries++ < 3) {
                    new InitFFMpegFile().execute();
                }
            }

            super.onPostExecute(result);
        }
    }
}
