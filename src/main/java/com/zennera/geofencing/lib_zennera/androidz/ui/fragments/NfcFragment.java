/*
 * Base fragment that receives NFC tags. onCreate gets the default NFC adapter and handles the host
 * activity's launch intent. onResume enables foreground dispatch and onPause disables it, so tags
 * go to this activity only while it is in the foreground. handleIntent turns a discovered-tag
 * intent into an onTagRead call with a lowercase hex UID. readTagBlocks reads MIFARE Classic data
 * as hex strings for TagReadTask.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.fragments;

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

import androidx.fragment.app.Fragment;

import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * For the messages being sent through NFC
 *
 */
public abstract class NfcFragment extends Fragment {

    /**
     * Null on a device without NFC. handleIntent and both dispatch methods return early in that
     * case.
     */
    private NfcAdapter nfcAdapter;
    public static final String TAG = "NfcFragment";
    /**
     * Lookup table for one hex digit per 4-bit value, used by bytesToHex.
     */
    protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Receives the list built by readTagBlocks when TagReadTask finishes.
     */
    public interface OnReadingFinished {
        void onReadingFinished ( ArrayList blocks ) ;
    }

    private Handler handler;

    /**
     * Returns one hex string per block read. The list is empty for a tag that is not MIFARE
     * Classic. Sectors that fail authentication are skipped. An IOException stops the read, and
     * the blocks read so far are still returned.
     */
    final ArrayList readTagBlocks ( Tag tag ) {
        MifareClassic mifareTag;

        ArrayList blockList = new ArrayList();

        mifareTag = MifareClassic.get( tag );

        if ( mifareTag == null ) {
            Log.e(TAG, "not supported tag");
            return ( blockList );
        }

        int sectorIdx;

        int blockIdx;
        int secCount;

        try {
            Log.e ( TAG, "trying to connect" );
            mifareTag.connect();
            Log.e ( TAG, "Connected" );

            secCount = mifareTag.getSectorCount();

            Log.e ( TAG, "Sectors::" +  mifareTag.getSectorCount() );

            for (sectorIdx = 0; sectorIdx < secCount; sectorIdx++ ) {
                Log.e ( TAG, "Loop::" + sectorIdx );

                boolean auth;


                // Uses the default key A. A sector protected by another key fails here, is logged,
                // and adds nothing to the list.
                auth = mifareTag.authenticateSectorWithKeyA( sectorIdx, MifareClassic.KEY_DEFAULT );
                Log.e ( TAG, "Is Auth::" + auth );

                if ( !auth )
                    Log.e ( TAG, "Auth Error::" );
                else {

                    // Blocks per sector vary: 4 in small sectors and 16 in the large sectors of 4K
                    // cards. For sector 2 on a 1K card, sectorToBlock gives 8, so blocks 8 to 11
                    // are read.
                    int blockCount = mifareTag.getBlockCountInSector( sectorIdx );
                    Log.e ( TAG, "block count::" + mifareTag.getBlockCountInSector( sectorIdx ) );

                    int subIndex = 0;
                    while (subIndex < blockCount) {
                        // first block of the sector plus the offset inside the sector
                        blockIdx = mifareTag.sectorToBlock( sectorIdx ) + subIndex;

                        byte[] b = mifareTag.readBlock( blockIdx );

                        Log.e ( TAG, "read data::" + Arrays.toString( b ) );


                        // A MIFARE Classic block is 16 bytes, so each entry is a 32-character hex
                        // string.
                        blockList.add( bytesToHex(b) );
                        Log.i(TAG, bytesToHex(b));


                        ++subIndex;
                    }
                }
            }
        } catch (IOException e) {
            // Reading stops at the first I/O failure; the finally block still closes the tag.
            Log.e ( TAG, String.valueOf( e.getLocalizedMessage() ) );
        } finally {
            try {
                mifareTag.close();
            } catch (IOException e) {
                Log.e ( TAG, String.valueOf( e.getLocalizedMessage() ) );
            }
        }

        return( blockList );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        handler = new Handler();

        // The intent that launched the activity is handled here, before onCreateView, so onTagRead
        // may run before this fragment has views.
        handleIntent(getActivity().getIntent());

        if (!isNfcSupported()) {
            Log.e(TAG, "Phone does not support nfc");
        }
    }

    @Override
    public void onPause() {
        // Paired with onResume, so dispatch is active only while the fragment is resumed.
        disableForegroundDispatch(getActivity(), nfcAdapter);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableForegroundDispatch(getActivity(), nfcAdapter);
    }

    public abstract void onTagRead(Intent intent, Tag tag, String uid, String action) ;

    /**
     * Two characters per byte, high nibble first. For example, {0x0A, (byte)0xFF} gives "0AFF".
     * The & 0xFF mask stops a negative byte like -1 from sign-extending into an out-of-range
     * index.
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void handleIntent(Intent intent) {

        // Without an adapter no intent is handled, so onTagRead is never called.
        if (!isNfcSupported()) return;

        String action = intent.getAction();
        if (action != null) {
            Log.e(TAG, action);
        } else {
            Log.e(TAG, "No Action");
        }
        // Only the three NFC discovery actions pass; other intents, and intents with no action,
        // are ignored.
        if(action != null && (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {

            Log.e("NFC", "Received a tag");

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            StringBuilder builder = new StringBuilder();
            // Formats each byte as two uppercase digits plus a space, then strips spaces and
            // lowercases. For example, id {0x04, 0xA1} gives "04 A1 " and then "04a1".
            for ( byte b : tag.getId()) {
                builder.append( String.format( "%02X ", b ) );
            }
            String uid = builder.toString().replaceAll("\\s+", "").toLowerCase();
            Log.e(TAG, uid + " :TAG UID");

            onTagRead(intent, tag, uid, action) ;

        }
    }

    /**
     * Only checks that an adapter exists; it does not tell whether NFC is switched on.
     */
    public boolean isNfcSupported() {
        if (nfcAdapter != null) {
            return true;
        }
        return false;
    }

    public void enableForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (!isNfcSupported()) return;

        // Targets the host activity's own class with SINGLE_TOP, so a tag reaches the running
        // instance instead of starting a new one.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The system adds the tag extras to this intent, which needs a mutable PendingIntent; the
        // flag is passed through AndroidTools.getPendingIntentFlags.
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_MUTABLE));

        // One filter per discovery action. Only the NDEF filter is narrowed, to text/plain, below.
        IntentFilter[] nfcFilters = new IntentFilter[3];
        String[][] nfcTechFilter = new String[][]{};

        nfcFilters[0] = new IntentFilter();
        nfcFilters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        nfcFilters[0].addCategory(Intent.CATEGORY_DEFAULT);

        nfcFilters[1] = new IntentFilter();
        nfcFilters[1].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        nfcFilters[1].addCategory(Intent.CATEGORY_DEFAULT);

        nfcFilters[2] = new IntentFilter();
        nfcFilters[2].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        nfcFilters[2].addCategory(Intent.CATEGORY_DEFAULT);



        try {
            nfcFilters[0].addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws only for a malformed MIME string, which the fixed text/plain is
            // not.
            throw new RuntimeException("Check your mime type.");
        }
        // Uses the adapter argument, while the guard above checks the nfcAdapter field.
        adapter.enableForegroundDispatch(activity, pendingIntent, nfcFilters, nfcTechFilter);
    }

    public void disableForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (!isNfcSupported()) return;
        adapter.disableForegroundDispatch(activity);
    }
}
