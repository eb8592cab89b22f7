/*
 * Builds a "save as" dialog where the user picks a file name, a save type that chooses the target
 * public folder, a format and a quality level, then reports the choices to the host activity.
 * newInstance packs the source file name and two flags into the arguments. onCreateDialog strips
 * the extension from the name, loads the format list chosen by the MP3 flag, and wires three
 * spinners whose listeners keep fileTypeIndex, selectedFormat and qualityIndex current. Choosing a
 * format swaps the quality spinner's list, and OK builds the final name from the edited text and
 * selectedFormat before calling SaveListener.
 */
package com.torvibex.ringtoneslices.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvibex.core.analytics.PrefixedTracker;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.RingtoneCache;

import java.io.File;

public class SaveAsDialogFragment extends DialogFragment {

    public interface SaveListener {

        void onSaveConfirmed(String absolutePath, String fileName, String format, int qualityIndex, int fileTypeIndex);

    }

    /**
     * Both indices are written only by spinner listeners and read when OK is pressed.
     */
    private int fileTypeIndex, qualityIndex;
    private SaveListener listener;
    private TextView filePathView, formatAndQualityTitle;
    private EditText fileNameEdit;
    private Spinner fileTypeSpinner, fileFormatSpinner, fileQualitySpinner;
    private LinearLayout formatAndQualityContainer, formatAndQualityLayout;
    private ImageView formatAndQualityToggle;

    /**
     * Set only by the format spinner listener. It serves as both the file extension and the format
     * string passed on, so an AMR choice gives a name ending in ".AMR-NB".
     */
    private String selectedFormat;

    /**
     * mp3Enabled decides whether the format list includes MP3.
     * saveFormatsLimited switches every format to its limited quality list.
     */
    public static SaveAsDialogFragment newInstance(String fileName, boolean mp3Enabled, boolean saveFormatsLimited) {
        Bundle args = new Bundle();
        args.putString("fileName", fileName);
        args.putBoolean("mp3Enabled", mp3Enabled);
        args.putBoolean("saveFormatsLimited", saveFormatsLimited);

        SaveAsDialogFragment fragment = new SaveAsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs an opening event each time the fragment is created, which includes recreation.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        AppPreferences appPreferences = new AppPreferences(Prefs.getInstance());
        CacheFactory cacheFactory = new CacheFactory(appPreferences);
        new RingtoneCache(new PrefixedTracker("save_"), cacheFactory.preferences)
                .logEvent("3_opened_save");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity that implements SaveListener is kept as the callback target.
        if (activity instanceof SaveListener) {
            listener = (SaveListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText saveName = (EditText) view.findViewById(R.id.filename_edit_text);
        saveName.clearFocus();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the last path segment is kept, so "/a/b/song.mp3" becomes "song.mp3" before its
        // extension is stripped below.
        final String fileName = new File(getArguments().getString("fileName")).getName();
        boolean mp3Enabled = getArguments().getBoolean("mp3Enabled", false);
        final boolean saveFormatsLimited = getArguments().getBoolean("saveFormatsLimited");
        // The MP3 flag picks which resource backs both formatNames and the format spinner, so
        // spinner positions line up with indices into formatNames.
        final int saveFormatsResId = mp3Enabled ? R.array.save_formats_names_with_mp3 : R.array.save_formats_without_mp3;
        final String[] formatNames = getResources().getStringArray(saveFormatsResId);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        String fileTypeKey = getString(R.string.shared_pref_save_type);
        // The save type is stored as a string index; the default "0" selects the first type, which
        // getDirectory maps to the ringtones folder.
        String saveType = Prefs.getInstance().get(fileTypeKey, "0");

        // The extension plus its dot is removed, e.g. "song.mp3" has extension "mp3" (3 + 1 = 4
        // chars), giving "song". A name without an extension is kept whole.
        int extensionLength = Media.getExtension(fileName).length() + 1;
        final String baseName = extensionLength > 1 ? fileName.substring(0, fileName.length() - extensionLength) : fileName;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_as, null);
        filePathView = (TextView) view.findViewById(R.id.file_path);
        formatAndQualityLayout = (LinearLayout) view.findViewById(R.id.format_and_quality_layout);
        formatAndQualityTitle = (TextView) view.findViewById(R.id.format_and_quality_title);
        formatAndQualityToggle = (ImageView) view.findViewById(R.id.format_and_quality_toggle);
        formatAndQualityContainer = (LinearLayout) view.findViewById(R.id.format_and_quality_container);
        fileNameEdit = (EditText) view.findViewById(R.id.filename_edit_text);
        fileTypeSpinner = (Spinner) view.findViewById(R.id.file_type_spinner);
        fileFormatSpinner = (Spinner) view.findViewById(R.id.file_format_spinner);
        fileQualitySpinner = (Spinner) view.findViewById(R.id.file_quality_spinner);

        // Each click flips the advanced section. A visible container is hidden and the title
        // switches to the "open" text; a hidden one is shown with the "close" text. The arrow's
        // selected state is inverted to match.
        formatAndQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean containerVisible = formatAndQualityContainer.getVisibility() == View.VISIBLE;
                formatAndQualityTitle.setText(containerVisible ?
                        R.string.dialog_save_advanced_settings_open :
                        R.string.dialog_save_advanced_settings_close
                );
                formatAndQualityContainer.setVisibility(containerVisible ? View.GONE : View.VISIBLE);
                formatAndQualityToggle.setSelected(!formatAndQualityToggle.isSelected());
            }
        });
        // Running the toggle once while building sets the title and arrow from the container's
        // starting visibility, so the section opens in the opposite state to the layout's.
        formatAndQualityLayout.performClick();

        fileNameEdit.setText(baseName);

        fileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Recomputes the shown target path on each type change; for example, position 2
                // maps to the alarms directory, and its public path goes into the hint.
                fileTypeIndex = fileTypeSpinner.getSelectedItemPosition();
                String directory = getDirectory(fileTypeIndex);
                String publicDirectory = Media.getPublicDir(directory);
                filePathView.setText(getString(R.string.dialog_save_as_filepath_hint, publicDirectory));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // A stored value that is not a number makes parseInt throw here.
        fileTypeSpinner.setSelection(Integer.parseInt(saveType));

        fileFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                int spinnerRes;
                // The spinner position indexes formatNames directly, which depends on the adapter
                // below being built from the same resource.
                String format = formatNames[pos];
                switch (format) {
                    case "MP3":
                        spinnerRes = saveFormatsLimited ?
                                R.array.save_quality_mp3_names_limited :
                                R.array.save_quality_mp3_names;
                        selectedFormat = "MP3";
                        break;
                    case "WAV":
                        spinnerRes = saveFormatsLimited ?
                                R.array.save_quality_wav_names_limited:
                                R.array.save_quality_wav_names;
                        selectedFormat = "WAV";
                        break;
                    case "AMR":
                        spinnerRes = saveFormatsLimited ?
                                R.array.save_quality_amr_names_limited:
                                R.array.save_quality_amr_names;
                        selectedFormat = "AMR-NB";
                        break;
                    default:
                        spinnerRes = -1;
                        break;
                }
                // A new quality adapter replaces the old one on every format change, and the last
                // entry of the new list is selected. Switching from MP3 to WAV therefore resets
                // quality to the end of the WAV list.
                ArrayAdapter<CharSequence> qualityAdapter = ArrayAdapter.createFromResource(
                        getActivity(), spinnerRes, android.R.layout.simple_spinner_item
                );
                qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fileQualitySpinner.setAdapter(qualityAdapter);
                fileQualitySpinner.setSelection(qualityAdapter.getCount() - 1);
                qualityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(getActivity(),
                saveFormatsResId, android.R.layout.simple_spinner_item);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileFormatSpinner.setAdapter(formatAdapter);
        // Position 0 makes the first format the initial choice; once the spinner reports it, the
        // listener above fills the quality spinner.
        fileFormatSpinner.setSelection(0);

        fileQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The position is within whichever quality list is shown, so its meaning depends
                // on selectedFormat and the limited flag.
                qualityIndex = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        fileQualitySpinner.setSelection(2);

        alertDialogBuilder.setTitle(R.string.dialog_title_save_as);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = fileNameEdit.getText().toString();

                // A blank name falls back to the source name. For example, source "song.mp3", an
                // empty field and WAV selected give "song.WAV".
                if (!Strings.isNotBlank(filename)) filename = baseName;
                filename += "." + selectedFormat;

                // The path is recomputed from the spinner's current position rather than from
                // fileTypeIndex, though both come from the same spinner.
                String directory = Media.getPublicDir(getDirectory(fileTypeSpinner.getSelectedItemPosition()));
                listener.onSaveConfirmed(directory, filename, selectedFormat, qualityIndex, fileTypeIndex);
            }

        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        return alertDialogBuilder.create();
    }

    /**
     * Maps save-type positions 0 to 3 to the ringtones, notifications, alarms and music directory
     * names; any other index falls back to ringtones.
     */
    private static String getDirectory(int index) {
        switch (index) {
            case 0:
                return Environment.DIRECTORY_RINGTONES;
            case 1:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case 2:
                return Environment.DIRECTORY_ALARMS;
            case 3:
                return Environment.DIRECTORY_MUSIC;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

}
