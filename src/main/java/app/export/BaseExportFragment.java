/*
 * Shared base for the export screens. It binds the common views, builds the output path from the
 * file-name field and the format spinner, and passes progress from the app-wide audio engine to
 * the UI. onCreate takes the player, model and engine from AppContext and registers as an engine
 * listener. onActivityCreated then resets the form, checks storage permissions and sets which
 * controls are enabled. Subclasses inflate their own layout, call bindViews and implement
 * startExport, which hands the job to the engine; engine callbacks in onChanged drive the status
 * text, progress, controls and media scan.
 */
package app.export;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.sequencer.AudioEngine;
import app.observer.Listener;
import app.observer.Observable;
import app.core.AppContext;
import app.sequencer.Sequencer;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.PermissionActivity;
import com.sellavo.seqvence.editors.activities.PermissionActivity.PermissionResultListener;
import com.sellavo.seqvence.editors.browser.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseExportFragment extends Fragment
        implements Listener, Spinner.OnItemSelectedListener, View.OnClickListener, PermissionResultListener {
    
    protected Spinner formatSpinner;
    protected ProgressBar progressBar;
    protected EditText fileNameEdit;
    protected TextView messageText;
    protected TextView percentText;
    
    /**
     * The live player, from AppContext.player; resetExportUi pauses it and SongExportFragment
     * reads its loop bounds.
     */
    protected Sequencer player;
    /**
     * The model from AppContext.model, used by PatternExportFragment for its measure length.
     */
    protected app.sequence.Sequencer pattern;

    /**
     * The shared engine that runs exports and reports back through onChanged; the form is enabled
     * only while its state index is 0.
     */
    protected AudioEngine exportTask;
    /**
     * Called from the Export click; each subclass turns its own fields into a tick range and
     * dispatches it to the engine.
     */
    protected abstract void startExport();

    
    // Appends a numeric suffix until neither an .ogg nor a .wav file with that name exists
    protected String uniqueFileName(String dstPath, String baseName) {
        String temp;
        int index = 0;
        do {
            temp = baseName + (index == 0 ? "" : "_" + index);
            File fileWav = new File(dstPath + File.separator + temp + ".wav");
            File fileOgg = new File(dstPath + File.separator + temp + ".ogg");
            // Both extensions are checked so the name stays free whichever format is picked. For
            // example, if only beat.wav exists, "beat" is rejected and "beat_1" is returned.
            if (!fileOgg.exists() && !fileWav.exists()) break;
            index++;
        } while (true);
        
        return temp;
    }
    
    /**
     * Returns null when the export directory is absent, and callers treat that as "cannot create
     * export directory". For example, the name "beat" with Ogg selected gives <dir>/beat.ogg.
     */
    protected String getOutputPath() {        
        String path = null;
        
        File directory = getExportDirectory();
        if(directory.exists()) {
            int formatId = getFormatId();
            String temp = fileNameEdit.getText().toString();
            path = directory.getAbsolutePath() + File.separator + temp + "." +
                    getFileExtension(formatId);
        }
        
        return path;
    }
    
    protected File getExportDirectory() {
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC), "Seqvence");
        
        // mkdirs also returns false when the directory already exists, so callers check exists()
        // instead of relying on this result.
        if(!directory.mkdirs()) {
            Log.e("FragmentExport", "Directory not created");
        }
        
        return directory;
    }
    
    // Maps the format spinner position to a format id: 2 = ogg, 1 = wav
    protected int getFormatId() {
        // Any other position, including the -1 that Spinner reports when nothing is selected,
        // keeps the Ogg default.
        int formatId = 2;

        int formatIndex = formatSpinner.getSelectedItemPosition();
        switch (formatIndex) {
            case 0:
                formatId = 2;
                break;
            case 1:
                formatId = 1;
        }

        return formatId;
    }

    /**
     * Unknown ids fall back to "ogg", matching the default in getFormatId.
     */
    protected String getFileExtension(int formatId) {
        String extension;

        switch (formatId) {
            case 2:
                extension = "ogg";
                break;
            case 1:
                extension = "wav";
                break;
            default:
                extension = "ogg";
                break;
        }

        return extension;
    }
    
    /**
     * Runs after onCreateView, so bindViews has filled the fields and getView() is non-null for
     * the steps below; the form is reset before enablement is computed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetExportUi();
        requestStoragePermissions();
        updateControls();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Changing the format does not recompute Share enablement; that happens only on the next
     * updateControls call.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, since both buttons were given this fragment as their listener in
        // bindViews.
        if(v.getId() == R.id.btnExport) {
            startExport();
        }

        if(v.getId() == R.id.btnShare) {
            shareFile();
        }

    }

    private void shareFile() {
        String path = exportTask.getOpenedPath();
        // Sharing is allowed only in engine state 0 and only for a file that still exists on disk.
        if (exportTask.getStateIndex() == 0) {
            if (path != null) {
                File newFile = new File(path);
                if (newFile.exists()) {

                    String subject = String.format("Seqvence Drum Machine - %s", newFile.getName());
                    // Attach a file
                    String authority = getString(R.string.file_provider_auth);
                    // The authority string must match the one the FileProvider is registered
                    // under, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getActivity(), authority, newFile);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // Grants the receiving app read access to the content URI, which it could not
                    // open otherwise.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("audio/*");

                    startActivity(Intent.createChooser(share, "Share " + newFile.getName()));
                }
            }
        }
    }

    /**
     * Hides the permission overlay only when both read and write are already granted; otherwise it
     * asks through the host activity and lets onPermissionsResult decide.
     */
    protected void requestStoragePermissions() {

        boolean isAllowedReadStorage = false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isAllowedReadStorage = true;
        }

        boolean isAllowedWriteStorage = false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isAllowedWriteStorage = true;
        }

        View overlay = getView().findViewById(R.id.overlayRequestPermissions);
        // Ask for storage permissions
        if (!isAllowedWriteStorage || !isAllowedReadStorage) {
            // The host activity must be a PermissionActivity, or this cast throws
            // ClassCastException.
            PermissionActivity activity = (PermissionActivity)getActivity();
            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // The request code 3456 must match the check in onPermissionsResult.
            activity.requestPermissions(permissions, 3456, this);
        }
        else {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3456) {
            View overlay = getView().findViewById(R.id.overlayRequestPermissions);

            // Result order follows the request array (read, then write); an empty or short result
            // array keeps the overlay visible.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                overlay.setVisibility(View.GONE);
            else
                overlay.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The player, model and engine are shared singletons taken from AppContext, not owned by
        // this fragment.
        AppContext appContext = AppContext.getInstance();
        player = appContext.player;
        pattern = appContext.model;

        exportTask = appContext.engine;
        // Paired with removeListener in onDestroy, so the shared engine stops calling into a
        // fragment that is gone.
        exportTask.addListener(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        exportTask.removeListener(this);
    }

    @Override
    public void onChanged(Observable source, int event, Object data) {
        // Callbacks from any other observable are ignored.
        if (source == exportTask) {
            
            // Event 4 only refreshes the status text; because the chain below is separate, it then
            // matches none of its branches.
            if (event == 4) {
                updateStatusText(exportTask.getStateIndex() , -1);
            }
            
            if (event == 1) {
                updateControls();
            }
            else if (event == 2) {
                // For event 2 the payload is an Integer percentage, unboxed here, so other payload
                // types would throw.
                int progress = (int)data;
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
            }
            else if (event == 3) {
                // Passing event 3 makes updateStatusText show "Finished" whatever the state.
                updateStatusText(exportTask.getStateIndex(), event);
                
                // Scan the newly created file
                MediaScannerConnection.scanFile(getActivity(),
                        new String[] { exportTask.getOpenedPath() }, null, null);
                
                // Runs after the scan request, so Share can become enabled now that the exported
                // file exists.
                updateControls();
                Toast.makeText(getActivity(), "File exported to Music/Seqvence", 
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    // Update views based on the export state
    protected void updateControls() {

        // Every input and the Export button share this flag, so nothing can be edited while the
        // engine is in a state other than 0.
        boolean isEnabled = exportTask.getStateIndex() == 0;

        getView().findViewById(R.id.labelFileName).setEnabled(isEnabled);
        getView().findViewById(R.id.editFileName).setEnabled(isEnabled);
        getView().findViewById(R.id.labelFormat).setEnabled(isEnabled);
        getView().findViewById(R.id.spinnerFormat).setEnabled(isEnabled);
        getView().findViewById(R.id.btnExport).setEnabled(isEnabled);

        String openedPath = exportTask.getOpenedPath();
        String filePath = getOutputPath();
        // Share is enabled only if the engine's last file is exactly the path the form now
        // describes. For example, exporting beat.ogg and then typing "beat2" disables Share on the
        // next refresh.
        boolean canShare = openedPath != null && filePath != null && openedPath.equals(filePath)
                && new File(openedPath).exists();
        getView().findViewById(R.id.btnShare).setEnabled(isEnabled && canShare);
    }
    
    /**
     * The "Finished" text depends on the event rather than the state; state 0 with any other event
     * leaves the text unchanged.
     */
    private void updateStatusText(int state, int event) {
        if (event == 3) {
            messageText.setText("Finished");
        }
        else if (state == 2) {
            messageText.setText("Exporting...");
        }
        else if (state == 1) {
            messageText.setText("Preparing...");
        }
    }
    
    protected void resetExportUi() {

        // Pauses a player in any non-zero mode before export and notifies its listeners with event
        // 2.
        if (player.getMode() != 0) {
            player.pause();
            player.notifyListeners(2, null, null);
        }
        
        String basePath = AppContext.getInstance().basePath;
        // Uses the loaded file's name without its extension, or "seqvence-" plus a
        // yyyy-MM-dd-HHmmss timestamp when no file is loaded.
        String fileName = basePath != null ? FileUtils.stripExtension(FileUtils.getFileName(basePath)) :
                "seqvence-" + (new SimpleDateFormat("yyyy-MM-dd-HHmmss")).format(
                        Calendar.getInstance().getTime());
        
        // The name is made unique against the export directory before it is shown, so a default
        // export does not overwrite an earlier one.
        fileName = uniqueFileName(getExportDirectory().getAbsolutePath(), fileName);
        fileNameEdit.setText(fileName); 
        
        // Order must match getFormatId: position 0 is Ogg (id 2) and position 1 is Wav (id 1).
        String[] extensions = {"Ogg", "Wav"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, extensions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setSelection(0);
        // Share starts disabled until updateControls finds a matching exported file.
        getView().findViewById(R.id.btnShare).setEnabled(false);
    }
    
    /**
     * Subclasses must call this from onCreateView; later lifecycle methods use these fields with
     * no null checks.
     */
    protected final void bindViews(View view) {
        formatSpinner = (Spinner) view.findViewById(R.id.spinnerFormat);
        formatSpinner.setOnItemSelectedListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressExport);
        fileNameEdit = (EditText) view.findViewById(R.id.editFileName);

        messageText = (TextView) view.findViewById(R.id.textMessage);
        percentText = (TextView) view.findViewById(R.id.textPercentVal);

        Button exportButton = (Button) view.findViewById(R.id.btnExport);
        exportButton.setOnClickListener(this);

        Button shareButton = (Button) view.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
    }
}
