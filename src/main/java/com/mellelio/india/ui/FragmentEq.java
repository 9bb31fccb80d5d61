/*
 * Builds an equalizer screen that mirrors saved audio-effect settings into its controls and pushes
 * user changes to the static effect wrappers Equalizers, BassBoosts, Virtualizers, Loud and
 * Reverb. setupInstance inflates two effect pages into a ViewPager, then wires the on/off switch,
 * the effect dials, the band sliders and the preset spinner in that order. The band sliders and
 * the spinner feed each other: choosing a preset moves the sliders, and dragging a slider moves
 * the spinner to its trailing custom entry. Saved values come from Extras, whose preferences hold
 * each dial's strength and each band's custom level under keys such as "level"+band.
 */
package com.mellelio.india.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mellelio.india.R;
import com.mellelio.india.adapters.AdapterEqualizer;
import com.mellelio.india.customviews.EqView;
import com.mellelio.india.customviews.VerticalSeekBar;
import com.mellelio.india.equalizerCore.BassBoosts;
import com.mellelio.india.equalizerCore.Equalizers;
import com.mellelio.india.equalizerCore.Loud;
import com.mellelio.india.equalizerCore.Reverb;
import com.mellelio.india.equalizerCore.Virtualizers;
import com.mellelio.india.equalizerUtils.Extras;

import java.util.ArrayList;
import java.util.List;

public class FragmentEq extends Fragment {

    private final String TAG = FragmentEq.class.getSimpleName();

    /**
     * Names shown in the spinner: the equalizer's presets in their own index order, then one
     * custom entry. onItemSelected compares positions against its size.
     */
    List<String> presetList;

    private SwitchCompat eqSwitch;

    /**
     * Rotary controls hosted on the two pager pages; each init method maps its dial step to an
     * effect strength.
     */
    private EqView bassBoost, virtualizerBoost, loudnessBoost, reverb;
    private AppCompatSpinner presetSpinner;
    private int gain;

    private ArrayAdapter<String> arrayAdapter;
    private AdapterEqualizer effectPagerAdapter;

    private TextView bandLabel;
    private ViewPager effectPager;

    /**
     * Band sliders indexed by band number and filled by initEq. There are only five slots, so the
     * preset code's length checks skip any band past index 4.
     */
    private VerticalSeekBar[] bandSeekBars=new VerticalSeekBar[5];

    private short reverbPreset;
    private short bassStrength;
    private short virtualizerStrength;
    private int accentcolor;
    private View eqView, eqViews;

    private List<View> viewList;
    private float inc;

    public FragmentEq() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        setupInstance(view);
        return view;
    }

    private void setupInstance(View view){

        eqSwitch=view.findViewById(R.id.switch_button);

        effectPager = view.findViewById(R.id.effect_pager);
        // Each page is inflated against a throwaway LinearLayout so its root layout params resolve
        // without attaching it. Both pages are then handed to AdapterEqualizer as a list.
        eqView = LayoutInflater.from(getContext()).inflate(R.layout.eq_view, new LinearLayout(getContext()), false);
        bassBoost = eqView.findViewById(R.id.bassboost);
        virtualizerBoost = eqView.findViewById(R.id.virtualizerboost);
        loudnessBoost = eqView.findViewById(R.id.loudboost);
        // Loudness stays hidden unless the API check below shows it. Reverb stays hidden because
        // nothing in this class makes it visible, though its dial is still initialised.
        loudnessBoost.setVisibility(View.GONE);
        eqViews = LayoutInflater.from(getContext()).inflate(R.layout.eq_views, new LinearLayout(getContext()), false);
        reverb = eqViews.findViewById(R.id.reverb);
        reverb.setVisibility(View.GONE);

        viewList = new ArrayList<>(2);
        viewList.add(eqView);
        viewList.add(eqViews);
        effectPagerAdapter = new AdapterEqualizer(viewList);
        effectPager.setAdapter(effectPagerAdapter);

        // The band sliders must exist before the preset spinner is wired, because selecting a
        // preset writes into bandSeekBars.
        switchEq();
        initBassBoost();
        initEq(view);
        initPresets(view);
        initVirtualizerBoost();


        // Loudness is only wired and shown on KitKat and later; on older releases its dial never
        // gets a listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initLoudnessBoost();
            loudnessBoost.setVisibility(View.VISIBLE);

        }
        initPresetReverbBoost();
    }
    /**
     * Restores the switch from the saved flag without applying it to the effects, since setChecked
     * does not fire the click listener. Each later click saves the new state and then enables or
     * disables the effects.
     */
    private void switchEq(){
        if(eqSwitch!=null) {
            eqSwitch.setChecked(Extras.getInstance().getEqSwitch());
            eqSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(eqSwitch.isChecked()){
                        Extras.getInstance().setEqSwitch(true);
                        enableDisable(true);
                    }else{
                        Extras.getInstance().setEqSwitch(false);
                        enableDisable(false);
                    }
                }
            });
        }
    }

    /**
     * Passes the same flag to all five effect wrappers, so the switch turns them on or off
     * together.
     */
    private void enableDisable(Boolean enable){
        Equalizers.setEnabled(enable);
        BassBoosts.setEnabled(enable);
        Virtualizers.setEnabled(enable);
        Loud.setEnabled(enable);
        Reverb.setEnabled(enable);
    }

    /**
     * Fills the spinner from getPresetNames and restores the saved position. With an empty name
     * list it returns before adding the selection listener, leaving the spinner empty and inert.
     */
    private void initPresets(View view) {
        presetSpinner=view.findViewById(R.id.presets_spinner);
        presetList = getPresetNames();
        if (presetList==null||presetList.size()==0)
            return;

        arrayAdapter=new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for(int i=0;i<presetList.size();i++) {
            arrayAdapter.add(presetList.get(i) );
            presetSpinner.setAdapter(arrayAdapter);
        }

        // A saved index past the current list is ignored and the spinner keeps its default
        // selection; for example, 7 is ignored when the list has 6 entries.
        int presetPos=Extras.getInstance().getPresetPos();
        if (presetPos<presetList.size())
            presetSpinner.setSelection(presetPos);

        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Saves the chosen position first, so it persists even when the count queries below
            // return -1 and nothing is applied.
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                if(position<presetList.size()){
                    Extras.getInstance().savePresetPos(position);
                    short presetCount=Equalizers.getPresetNo();
                    short numberOfBands = Equalizers.getNumberOfBands();
                    if(presetCount!=-1 && numberOfBands != -1) {
                        // Positions below presetCount are built-in presets: each is applied to the
                        // equalizer, then read back band by band into the sliders. The position
                        // equal to presetCount is the custom entry, which the else branch handles.
                        if (position < presetCount) {
                            Equalizers.usePreset((short) position);
                            for (short band = 0; band < numberOfBands; band++) {
                                short[] bandLevelRange = Equalizers.getBandLevelRange();
                                short level = Equalizers.getBandLevel(band);
                                if(bandLevelRange!=null){
                                    if(band<bandSeekBars.length) {
                                        // Sliders start at zero, so progress is the level minus
                                        // the range minimum: with a range of -1500..1500, a level
                                        // of 300 gives progress 1800.
                                        bandSeekBars[band].setProgress(level - bandLevelRange[0]);
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "Error buddy");
                            for (short band = 0; band < numberOfBands; band++) {
                                short[] bandLevelRange = Equalizers.getBandLevelRange();
                                if(bandLevelRange!=null) {
                                    if(band<bandSeekBars.length) {
                                        int level = Extras.getInstance().getEqPreferences().getInt("level"+band, 0);
                                        bandSeekBars[band].setProgress(level - bandLevelRange[0]);
                                        // The slider listener skips non-user changes, so the saved
                                        // level is given to the band here.
                                        Equalizers.setBandLevel(band, (short) level);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Returns the preset names followed by a localised custom entry. Zero presets gives an empty
     * list. A count of -1 skips the loop but still adds the custom entry, giving a one-item list.
     */
    private List<String> getPresetNames(){
        List<String> names=new ArrayList<>();
        short presetCount=Equalizers.getPresetNo();
        if(presetCount!=0) {
            for (short i = 0; i < presetCount; i++) {
                names.add(Equalizers.getPresetNames(i));
                Log.d(TAG, i + names.get(i));
            }
            // The trailing "custom" entry sits at index presetCount, the index the slider
            // listener selects after a manual change.
            names.add(getString(R.string.custom));
        }
        return names;
    }
    /**
     * Dial steps become strength by multiplying by 50, so step 20 sends 1000 and step 10 sends
     * 500. A stored strength that maps to step 0 sets the dial to step 1 and sends nothing to the
     * effect.
     */
    private void initBassBoost() {
        bassBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                bassStrength = (short) (progress * 50f);
                BassBoosts.setBassBoostStrength(bassStrength);
            }
        });
        int progress = Extras.getInstance().getEqPreferences().getInt("BassBoost", 0);
        // Stored strength is on a 0..1000 scale while the dial runs on a 0..20 scale: a stored 500
        // gives 500*20/1000 = 10. The dial shows that step, while the effect gets the stored
        // strength itself, so reopening the screen keeps the saved value.
        int step=(progress*20/1000);
        if(step>0){
            bassBoost.setProgress(step);
            BassBoosts.setBassBoostStrength((short) (progress ));
        }
        else{
            bassBoost.setProgress(1);
        }
        bassBoost.setLabel(getString(R.string.Bass));
    }
    /**
     * Dial steps become a reverb preset number by multiplying by 0.3 and truncating: step 10 gives
     * 3, and step 3 gives 0. On startup, a stored 3 becomes step 3*20/6 = 10 and is sent to the
     * effect unchanged. A stored 0 sets the dial to step 1 without sending anything.
     */
    private void initPresetReverbBoost() {
        reverb.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                reverbPreset = (short) (progress * 0.3f);
                Reverb.setPresetReverbStrength(reverbPreset);
            }
        });
        int progress = Extras.getInstance().getEqPreferences().getInt("PresetReverb", 0);
        int step=(progress*20/6);
        if(step>0){
            reverb.setProgress(step);
            Reverb.setPresetReverbStrength((short) (progress));
        }

        else{
            reverb.setProgress(1);
        }
        reverb.setLabel(getString(R.string.reverb));
    }

    /**
     * Uses the same scaling as the bass dial: step times 50 on change, and stored strength times
     * 20/1000 on startup. A stored 750 therefore shows step 15 and sends 750.
     */
    private void initVirtualizerBoost() {
        virtualizerBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                virtualizerStrength = (short) (progress * 50f);
                Virtualizers.setVirtualizerStrength(virtualizerStrength);
            }
        });
        virtualizerBoost.setLabel(getString(R.string.Virtual));
        int progress = Extras.getInstance().getEqPreferences().getInt("VirtualBoost", 0);
        int step=(progress*20/1000);
        if(step>0){
            virtualizerBoost.setProgress(step);
            Virtualizers.setVirtualizerStrength((short) (progress ));
        }
        else{
            virtualizerBoost.setProgress(1);
        }
    }
    /**
     * Dial steps become gain by multiplying by 5, so step 20 sends 100. On startup, a stored 40
     * shows step 40*20/100 = 8 and sends 40. Any value below 5 maps to step 0 and only sets the
     * dial to 1.
     */
    private void initLoudnessBoost() {
        loudnessBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                gain = (short) (progress * 5f);
                Loud.setLoudnessEnhancerGain(gain);
            }
        });
        int progress = Extras.getInstance().getEqPreferences().getInt("Loud", 0);
        int step=(progress*20/100);
        if(step>0){
            loudnessBoost.setProgress(step);
            Loud.setLoudnessEnhancerGain(progress);
        }
        else{
            loudnessBoost.setProgress(1);
        }
        loudnessBoost.setLabel(getString(R.string.loudness));
    }

    /**
     * Binds each band the equalizer reports to one of the layout's sliders and labels. For each
     * band it sets the slider range from the band level range, restores the position and labels
     * the band with its centre frequency. It then attaches a listener that pushes user drags to
     * the equalizer. An exception stops the loop, leaving the remaining bands unbound.
     */
    private void initEq(View view) {
        try {
            // Only five slider slots exist; a sixth band would leave seekBar unset or stale, and
            // writing bandSeekBars[5] would throw, which the outer catch absorbs.
            for(short i=0;i<Equalizers.getNumberOfBands();i++){

                // Fetched once per band and captured by that band's listener. A null range leaves
                // the slider at its default max and makes the listener ignore drags.
                short[] bandLevel =  Equalizers.getBandLevelRange();
                seekBar=new VerticalSeekBar(getContext());
                bandLabel=new TextView(getContext());
                switch (i){
                    case 0:
                        seekBar=view.findViewById(R.id.seek_bar1);
                        bandLabel=view.findViewById(R.id.level1);
                        break;
                    case 1:
                        seekBar=view.findViewById(R.id.seek_bar2);
                        bandLabel=view.findViewById(R.id.level2);
                        break;
                    case 2:
                        seekBar=view.findViewById(R.id.seek_bar3);
                        bandLabel=view.findViewById(R.id.level3);
                        break;
                    case 3:
                        seekBar=view.findViewById(R.id.seek_bar4);
                        bandLabel=view.findViewById(R.id.level4);
                        break;
                    case 4:
                        seekBar=view.findViewById(R.id.seek_bar5);
                        bandLabel=view.findViewById(R.id.level5);
                        break;

                }
                bandSeekBars[i]=seekBar;

                seekBar.setId(i);
                bandLabel.setTextColor(Color.BLACK);

                seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.thumb));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.getThumb().setTint(Color.RED);
                    seekBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
                    seekBar.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                }
                if(bandLevel != null) {
                    seekBar.setMax(bandLevel[1] - bandLevel[0]);
                    // If the saved spinner position is a built-in preset, the slider shows the
                    // equalizer's current level. Otherwise it shows the band's saved custom level,
                    // which defaults to 0; in a -1500..1500 range that is progress 1500.
                    if(Extras.getInstance().getPresetPos()<Equalizers.getPresetNo()) {
                        bandSeekBars[i].setProgress(Equalizers.getBandLevel(i) - bandLevel[0]);
                    }
                    else{
                        bandSeekBars[i].setProgress(Extras.getInstance().getEqPreferences().getInt("level"+i, 0) - bandLevel[0]);
                    }
                }
                int centerFreq= Equalizers.getCenterFreq(i);
                // Values under 1000000 are divided by 1000 and shown as Hz; larger ones are
                // divided by 1000000 and shown as kHz. For example, 60000 gives "60Hz" and
                // 14000000 gives "14kHz".
                if(centerFreq<1000000)
                    bandLabel.setText((centerFreq/1000)+"Hz");
                else
                    bandLabel.setText((centerFreq/1000000)+"kHz");

                final short band=i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Programmatic setProgress calls from startup and preset selection
                            // arrive with fromUser false and return here, so loading a preset is
                            // not written back as a custom change.
                            if (!fromUser) return;
                            if (bandLevel != null) {
                                int level= seekBar.getProgress() + bandLevel[0];
                                Equalizers.setBandLevel(band, (short)level);
                                // A drag moves the spinner to index getPresetNo, which is the
                                // custom entry appended after the presets; with zero presets it
                                // falls back to index 0.
                                if(Equalizers.getPresetNo()!=0){
                                    presetSpinner.setSelection(Equalizers.getPresetNo());
                                }
                                else{
                                    presetSpinner.setSelection(0);
                                }
                                Equalizers.savePrefs(band, level);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Failed to init eq");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null)
            return;
    }



    /**
     * Scratch reference that initEq reuses for each band in turn. bandSeekBars keeps the per-band
     * references, and each listener's own parameter shadows this field.
     */
    private VerticalSeekBar seekBar;
}
