/*
 * Fetches files and JSON catalogues from the address held in the url field, which is set through
 * setURl. downloadFile and the two catalogue methods queue asynchronous Volley requests on the
 * shared SingleQueueRequester queue. downloadFileDirect instead connects on the calling thread and
 * records the content length for getLenHeader. The catalogue methods save each unknown instrument
 * or rhythm as not downloaded and flagged new, update the known ones, and report the outcome to a
 * listener with a numeric code.
 */
package com.bridelin.musicgen.Networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridelin.musicgen.DB.SaveFile;
import com.bridelin.musicgen.Interfaces.UpdateInstrumentList;
import com.bridelin.musicgen.Interfaces.UpdateRythmList;
import com.bridelin.musicgen.Settings;
import com.bridelin.musicgen.SoundPkg.Instrument;
import com.bridelin.musicgen.SoundPkg.Rythm;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {

	/**
	 * Target address read by every download method.
	 */
	public String url;
	/**
	 * Set only by downloadFileDirect; URLConnection reports -1 when the server sends no length.
	 */
	public long contentLength = 0;
	public static final String TAG = "Downloader";

	/**
	 * Descargar un archivo y lo guarda en el directorio especificado con el
	 * nombre especificado. Usa el objeto InputStreamVolleyRequest personalizado
	 * 
	 * @param context
	 * @param directory
	 * @param filename
	 */
	public void downloadFile(final Context context, final String directory,
			final String filename) {

		Log.d(TAG, "downloading from " + this.url);

		// The request goes on SingleQueueRequester's queue. The listener runs only on success,
		// and a null body is ignored without any notice.
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(
				Request.Method.GET, this.url,
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						if (response != null) {
							try {
								// Wraps the bytes so SaveFile can read them as a stream; any
								// failure while saving is caught and only printed.
								InputStream inputStream = new ByteArrayInputStream(
										response);

								SaveFile sf = new SaveFile(directory, filename,
										context);
								sf.saveFile(inputStream);
								inputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}, null);

		RequestQueue requestQueue = SingleQueueRequester.getInstance(context.getApplicationContext()).getRequestQueue();
		requestQueue.add(request);
		requestQueue
				.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
					@Override
					public void onRequestFinished(Request<String> request) {
					}
				});
	}
	
	/**
	 * Blocks the calling thread and returns null on any failure. It opens one connection only to
	 * read the length header, then a second one through openStream for the body; closing the
	 * returned stream is up to the caller.
	 */
	public InputStream downloadFileDirect(final Context context){
		InputStream stream = null;
		
		try {
			URL url = new URL(this.url);
			URLConnection conection = url.openConnection();
			conection.connect();
			
			this.contentLength = conection.getContentLength();
			
			stream = new BufferedInputStream(url.openStream(),8192);
			
		} catch (Exception e) {
			stream = null;
			Log.e(TAG, "Error descargando archivo. " + e.getMessage());
			e.printStackTrace();
		}	
			
		return stream;
	}

	public void downloadInstruments(final Context context,
			final UpdateInstrumentList listener) {

		// One Instrument object is refilled for every entry and then saved or updated, so its
		// fields always hold the entry being processed.
		final Instrument inst = new Instrument();
		
		SingleQueueRequester.getInstance(context.getApplicationContext()).getRequestQueue().add(new JsonObjectRequest(
				Request.Method.GET, this.url, null, new Response.Listener<JSONObject>() {
					@Override
                    public void onResponse(JSONObject response) {
						Settings stg = new Settings(context);
                        JSONArray instruments;
						try {
							instruments = response.getJSONArray("instruments");
                            // Only the first unknown instrument in a response triggers updateNew.
                            boolean primera = true;

							// A missing key in any entry throws JSONException, which ends the
							// loop; entries handled before it stay saved, and the listener
							// receives 2.
							for (int i = 0; i < instruments.length(); i++) {

								JSONObject instrument = instruments
										.getJSONObject(i);

								inst.setIdname(instrument.getString("id"));
								inst.setName(instrument.getString("name"));
								inst.setAddress(instrument.getString("url"));
								inst.setImageURL(instrument.getString("image"));
								inst.setTipo(instrument.getString("idType"));
								inst.setVerspro(instrument.getString("pro"));

								boolean exist = inst.InstrumentExists(context);
								if(!exist){
                                    if(primera) {
                                        primera = false;
                                        inst.updateNew(context);
                                    }
									inst.setDownloaded(false);
                                    // guitar and sax are stored with an empty new flag; every
                                    // other unknown instrument is stored with "S".
                                    if(inst.getIdname().equals("guitar") || inst.getIdname().equals("sax")){
                                        inst.setNew("");
                                    }else {
                                        inst.setNew("S");
                                    }
									inst.saveInstrument(context);
                                    stg.setNewInstruments(true);
								}else{
                                    inst.updateInstrument(context);
                                }
							}

                            // Listener codes are 0 when new instruments were saved, 1 when nothing
                            // is new, and 2 on a network or JSON error.
                            if(stg.newInstruments){
                                listener.reloadInstruments(0);
                                // The flag is cleared only after 0 has been reported.
                                stg.setNewInstruments(false);
                            }else{
                                listener.reloadInstruments(1);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
							listener.reloadInstruments(2);
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
              listener.reloadInstruments(2);
			}
		}));

	}

	public void downloadRhythms(final Context context,
			final UpdateRythmList listener) {

		// As with instruments, one Rythm object is refilled for every entry.
		final Rythm rthm = new Rythm();

		SingleQueueRequester.getInstance(context.getApplicationContext()).getRequestQueue().add(new JsonObjectRequest(
                Request.Method.GET, this.url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
				Settings stg = new Settings(context);
                JSONArray rhythms;
				try {
                    rhythms = response.getJSONArray("rhythms");
                    boolean primera = true;
					for (int i = 0; i < rhythms.length(); i++) {

                        JSONObject rhythm = rhythms.getJSONObject(i);
                        // The pattern key is required. When newPattern and size are both present,
                        // the new form is converted with toOldPattern; otherwise the JSONException
                        // is caught here, and finally stores the plain pattern.
                        String pattern = rhythm.getString("pattern");
                        try{
                            pattern = Rythm.toOldPattern(rhythm.getString("newPattern"),rhythm.getInt("size"));
                        }catch(JSONException e){
                            System.out.println("pattern is old");
                        }finally {
                            rthm.setPattern(pattern);
                        }

						rthm.setIdname(rhythm.getString("id"));
						rthm.setName(rhythm.getString("name"));
						rthm.setAddress(rhythm.getString("url"));
                        rthm.setOrderIndex(rhythm.getInt("orderIndex"));
						// The list fields arrive as JSON-array text; stripping brackets and quotes
						// leaves a comma-separated string, e.g. ["kick","snare"] becomes
						// kick,snare.
						String insList = rhythm.getString("rhythmInstrumentsList");
						insList = insList.replace("[", "");
						insList = insList.replace("]", "");
						insList = insList.replace("\"", "");
						rthm.setRhythminstrumentsList(insList);
						String fileList = rhythm.getString("rhythmInstrumentsFiles");
						fileList = fileList.replace("[", "");
						fileList = fileList.replace("]", "");
						fileList = fileList.replace("\"", "");
						rthm.setRhythminstrumentsFiles(fileList);
                        rthm.setBpm(rhythm.getInt("bpm"));
                        rthm.setBeat(rhythm.getInt("beat"));
						rthm.setVerspro(rhythm.getString("pro"));

						boolean exist = rthm.rhythmExists(context);
						
						if(!exist){
                            if(primera) {
                                primera=false;
                                rthm.updateNew(context);
                            }
							rthm.setDownloaded(false);
							// Unlike instruments, every unknown rhythm is flagged "S".
							rthm.setNew("S");
							rthm.saveRhythm(context);
                            stg.setNewRythms(true);
						}
						else{
							rthm.updateRhythm(context);
						}
					}

                    if(stg.newRythms){
                        listener.reloadRhythms(0);
                        stg.setNewRythms(false);
                    }else{
                        listener.reloadRhythms(1);
                    }
				} catch (JSONException e) {
                    // A parsing error reports 2 without printing the stack trace.
                    listener.reloadRhythms(2);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.reloadRhythms(2);
			}
		}));
	}
	
    /**
     * Meaningful only after downloadFileDirect has run; it stays 0 before that.
     */
    public long getLenHeader(){
        return this.contentLength;
    }
	
	public String getURl() {
		return url;
	}

	public void setURl(String uRL) {
		this.url = uRL;
	}
}
