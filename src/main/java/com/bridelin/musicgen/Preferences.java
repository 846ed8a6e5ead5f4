/*
 * Hosts a settings screen. The activity's onCreate places a PrefsFragment as its whole content,
 * then stores itself and its base context in static fields that the fragment reads later. The
 * fragment loads the preference XML and shows the chosen scale's display name as the list's
 * summary, both at load time and on each change. It also routes clicks on three link-style entries
 * to closing the screen, sharing the app or opening its store page. The public static scale and
 * times fields hold the most recently created fragment's list preferences.
 */
package com.bridelin.musicgen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class Preferences extends Activity {
	/**
	 * Both are assigned in PrefsFragment.onCreate and stay null until a fragment has been created.
	 */
	public static ListPreference scale,times;
	/**
	 * The click handlers use this to finish the screen and to read the package name for the store
	 * link.
	 */
	public static Activity con;
	public static Context baseContext;
	public static class PrefsFragment extends PreferenceFragment
			implements Preference.OnPreferenceClickListener{
	    public Preference exitPreference,sharePreference,ratePreference;
        public String[] scaleNames;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences);

			exitPreference = findPreference("exitlink");
			sharePreference = findPreference("compartir");
			ratePreference = findPreference("calificar");

            // findIndexOfValue returns -1 when the stored value is not one of the entry values, so
            // "-1" matches none of the branches below.
            scale = (ListPreference)findPreference("SCALE_NAME");

            scaleNames = getResources().getStringArray(R.array.scale);
            getResources().getStringArray(R.array.notemajor);
            getResources().getStringArray(R.array.noteminor);
            // Sets the summary from the stored scale's position "0" to "3", indexing scaleNames by
            // that position; any other position leaves the summary as it is.
            String value = String.valueOf(scale.findIndexOfValue(scale.getValue()));
            if (value.equals("2") || value.equals("0")) {
            	if (value.equals("0"))
            		scale.setSummary(scaleNames[0]);
            	else
            		if (value.equals("2"))
            			scale.setSummary(scaleNames[2]);
            } else {
            	if (value.equals("1"))
            		scale.setSummary(scaleNames[1]);
            	else
            		if (value.equals("3"))
            			scale.setSummary(scaleNames[3]);
            }

			exitPreference.setOnPreferenceClickListener(this);
			sharePreference.setOnPreferenceClickListener(this);
	        ratePreference.setOnPreferenceClickListener(this);
	        
		    times = (ListPreference)findPreference("RepeatMelody");
	    	PreferenceManager.getDefaultSharedPreferences(baseContext);
	    	// The listener applies the same index-to-name mapping to the value being chosen, so
	    	// the summary follows the selection without reloading the screen.
	    	scale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	// newValue is the chosen entry value before it is saved, so the index comes
                	// from it rather than from getValue().
                	String index = String.valueOf(scale.findIndexOfValue(newValue.toString()));
                	if (index.equals("0") || index.equals("2")) {
                    	if (index.equals("0"))
                    		scale.setSummary(scaleNames[0]);
                    	else
                    		if (index.equals("2"))
                    			scale.setSummary(scaleNames[2]);
                	} else {
                    	if (index.equals("1"))
                    		scale.setSummary(scaleNames[1]);
                    	else
                    		if (index.equals("3"))
                    			scale.setSummary(scaleNames[3]);
                	}
                	// Returning true accepts the change, so the ListPreference stores newValue.
                	return true;
                }
            });
	    }

	    /**
	     * The key checks are independent, and a preference with none of the three keys does
	     * nothing. Returning false reports every click as not handled.
	     */
	    @Override
	    public boolean onPreferenceClick(Preference preference) {
	    	if (preference.getKey().equals("exitlink")){
	    		// This finishes the hosting activity through the static reference, closing the
	    		// whole settings screen.
	    		con.finish();
	    	}
	    	if (preference.getKey().equals("compartir")){
	    		try{
	    			Intent intent = new Intent(Intent.ACTION_SEND);
	    			intent.setType("text/plain");
	    			String shareBody = getString(R.string.sharemessage) + "\n" +
	    					"https://play.google.com/store/apps/details?id=com.bridelin.musicgen\n\n";
	    			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	    			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    			// The chooser lets the user pick the app that receives the plain-text subject
	    			// and body. Any exception here, such as no app to handle it, is swallowed with
	    			// no message.
	    			startActivity(Intent.createChooser(intent, getString(R.string.Sel)));
	    		} catch (Exception e){}
	    	}
	    	if (preference.getKey().equals("calificar")){
	    		// The market scheme targets the store app directly. If no activity handles it, the
	    		// catch opens the same page over http instead.
	    		Uri uri = Uri.parse("market://details?id=" + con.getPackageName());
	            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
	            // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
	            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
	            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
	                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            try {
	                startActivity(mIntent);
	            } catch (ActivityNotFoundException e) {
	                startActivity(new Intent(Intent.ACTION_VIEW, 
	                      Uri.parse("http://play.google.com/store/apps/details?id=" + con.getPackageName())));
	            }
	    	}
	    	return false;
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	    }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // android.R.id.content is the activity's root view, so the fragment fills the screen.
	    // replace swaps out any fragment already in that container.
	    getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
	    con=this;
	    baseContext = getBaseContext();
	}
}
