/*
 * Abstract activity base that receives NFC tags while in the foreground and passes each tag, with
 * a lowercase hex id, to the subclass's onTagRead. onResume enables foreground dispatch through a
 * PendingIntent aimed back at this activity, so tag intents reach onNewIntent, and onPause turns
 * dispatch off. The launch intent is also checked in onCreate. readMifareTag and toHex turn every
 * readable block of a MIFARE Classic card into a list of hex strings, which TagReader hands to an
 * OnReadingFinished listener.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class NfcActivity extends AppCompatActivity {
    protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    static String TAG = NfcActivity.class.getSimpleName();

    private NfcAdapter nfcAdapter;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null adapter means the device has no NFC. Intent handling and tag dispatch check
        // isNfcSupported before they use it.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        handler = new Handler();
        handleIntent(getIntent());
        if (!isNfcSupported()) {
            Log.e(TAG, "Phone Does Not Support NFC");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (isNfcSupported()) {
            String action = intent.getAction();
            // Only the three discovery actions are handled, so other intents, including an
            // ordinary launch, are ignored.
            if (action != null && (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {
                Log.e("NFC", "Received a tag");
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                StringBuilder idBuilder = new StringBuilder();
                // Each id byte becomes two uppercase hex digits and a space. The spaces are then
                // removed and the letters lowercased, so the bytes 0x04 and 0xA1 give 04a1.
                for (byte b : tag.getId()) {
                    idBuilder.append(String.format("%02X ", b));
                }
                String id = idBuilder.toString().replaceAll("\\s+", "").toLowerCase();
                onTagRead(intent, tag, id, action);

            }

        }

    }


    public abstract void onTagRead(Intent intent, Tag tag, String id, String action);


    /**
     * Returns an empty list for a tag without MIFARE Classic support. Each sector is opened with
     * key A set to MifareClassic.KEY_DEFAULT, and sectors that fail authentication are skipped.
     * The list therefore holds only the readable blocks, in order, one 32-character hex string per
     * 16-byte block. connect and readBlock block the calling thread.
     */
    final ArrayList readMifareTag(Tag tag) {
        ArrayList list = new ArrayList();
        MifareClassic mfc = MifareClassic.get(tag);
        if (mfc == null) {
            Log.e(TAG, "not supported tag");
            return list;
        }
        try {
            Log.e(TAG, "trying to connect");
            mfc.connect();
            Log.e(TAG, "Connected");
            //Getting the number of sectors of the card
            int sectors = mfc.getSectorCount();
            Log.e(TAG, "Sectors::" + mfc.getSectorCount());
            for (int j = 0; j < sectors; j++) {
                Log.e(TAG, "Loop::" + j);
                //Authenticating with the keyA
                boolean isAuth = mfc.authenticateSectorWithKeyA(j, MifareClassic.KEY_DEFAULT);
                Log.e(TAG, "Is Auth::" + isAuth);
                if (isAuth) {
                    //Getting the blockCount of the sector
                    int blockCount = mfc.getBlockCountInSector(j);
                    Log.e(TAG, "block count::" + mfc.getBlockCountInSector(j));
                    for (int i = 0; i < blockCount; i++) {
                        // sectorToBlock gives the first block index of the sector, and i steps
                        // through its blocks. Block counts can differ between sectors, so the
                        // count is taken for each sector.
                        int bIndex = mfc.sectorToBlock(j) + i;
                        byte[] data = mfc.readBlock(bIndex);
                        Log.e(TAG, "readded data::" + Arrays.toString(data));
                        String hex = toHex(data);
                        list.add(hex);
                        Log.i(TAG, hex);
                    }
                } else {
                    //Authentication error
                    Log.e(TAG, "Auth Error::");
                }

            }

        } catch (IOException e) {
            // An I/O error ends the whole read, but the blocks read so far are still returned, and
            // the finally block closes the connection either way.
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        } finally {
            try {
                mfc.close();
            } catch (IOException e) {
                Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            }
        }
        return list;
    }

    /**
     * Masking with 0xFF turns the signed byte into a value from 0 to 255. Its high and low four
     * bits each index HEX_CHARS, so byte -1 gives FF and byte 10 gives 0A. The output is uppercase
     * and twice the input length.
     */
    public String toHex(byte[] data) {
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            int v = data[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public boolean isNfcSupported() {
        return this.nfcAdapter != null;
    }

    /**
     * Checks whether NFC is enabled or not
     *
     * @return <code>true</code> if NFC is enabled, <code>false</code> otherwise
     */
    public boolean isNfcEnabled() {
        return isNfcSupported() && this.nfcAdapter.isEnabled();
    }


    /**
     * @param activity The corresponding requesting {@link Activity}
     * @param adapter  The {@link NfcAdapter} used for the foreground dispatch.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void enableTagDispatch(final Activity activity, final NfcAdapter adapter) {
        if (isNfcSupported()) {
            Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
            // SINGLE_TOP makes tag intents reuse the running activity and arrive through
            // onNewIntent instead of starting a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The PendingIntent is requested as mutable so the system can add the tag extras to it
            // when a tag is found.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_MUTABLE));

            IntentFilter[] intentFilter;

            String[][] techList = new String[][]{};

            // we need to capture all kinds of NFC Tags
            intentFilter = new IntentFilter[3];

            intentFilter[0] = new IntentFilter();
            intentFilter[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            intentFilter[0].addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter[1] = new IntentFilter();
            intentFilter[1].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilter[1].addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter[2] = new IntentFilter();
            intentFilter[2].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
            intentFilter[2].addCategory(Intent.CATEGORY_DEFAULT);

            try {
                // Only the NDEF filter has a data type, which limits it to text/plain records. The
                // tag and tech filters have no data type.
                intentFilter[0].addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("Check your mime type.");
            }

            adapter.enableForegroundDispatch(activity, pendingIntent, intentFilter, techList);
        }
    }

    /**
     * @param activity The corresponding {@link Activity} requesting to stop the foreground dispatch.
     * @param adapter  The {@link NfcAdapter} used for the foreground dispatch.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void disableTagDispatch(final Activity activity, final NfcAdapter adapter) {
        if (isNfcSupported()) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Dispatch has to be off before the pause completes, so it is disabled before super.onPause.
     * onResume enables it only after super.onResume.
     */
    protected void onPause() {

        this.disableTagDispatch(this, nfcAdapter);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.enableTagDispatch(this, nfcAdapter);
    }

    /**
     * Callback for a finished tag read. It receives the list of hex block strings from
     * readMifareTag.
     */
    public interface OnReadingFinished {
        void onReadingFinished(ArrayList data);
    }
}
