/*
 * Shows the loaded tips one at a time in a ViewFlipper, moving between them with horizontal fling
 * gestures. The static smsList is filled from the downloaded file in internal storage,
 * URL-decoding each line, or from the bundled picsite.xml asset when that file can't be read.
 * Loading resets the static index to 1, and swiping never goes below 1, so entry 0 is not reached
 * by navigation. The list, index, fontSize and startFlag are static, shared with FileEditActivity,
 * Settings and SmsWebView. After SmsWebView finishes a download it sets startFlag, and the next
 * onResume reloads the list. Touches on the text and layout go through a GestureDetector to
 * onFling.
 */
package com.valdavan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SmsListActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener{

	/**
	 * Cleared and refilled by every load; FileEditActivity reads the current entry from it.
	 */
	public static List<String> smsList = new ArrayList<String>();
	RelativeLayout layout;
	public static int index;
	/**
	 * Starts at 20, is restored from the "history" preferences in onCreate, may be changed by
	 * Settings and is saved again in onDestroy.
	 */
	public static int fontSize = 20;
	/**
	 * Set by SmsWebView after a successful download and consumed once by onResume.
	 */
	public static boolean startFlag = false;
	GestureDetector mGestureDetector;
	/**
	 * Minimum horizontal travel in pixels and speed in pixels per second for a swipe to count.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;
	private Animation slideLeftIn;
	  private Animation slideLeftOut;
	  private Animation slideRightIn;
	  private Animation slideRightOut;
	private ViewFlipper viewFlipper;
	private int len;
	private final int REQUEST_SETTING = 1;
	private final int REQUEST_CODE_TWO = 2;
	private String filePath;
	private static final int ITEM_SETTING = Menu.FIRST + 1;
	private static final int ITEM_SHARE = Menu.FIRST + 2;
	private static final int ITEM3 = Menu.FIRST + 3;
	private static final int ITEM4 = Menu.FIRST + 4;
	private static final String SETTING = "history";
	
	

	private TextView tipView = null;

									
	public void onCreate(Bundle savedInstanceState) {

		          super.onCreate(savedInstanceState);
		          setContentView(R.layout.list2);
		          // Same location SmsWebView writes to: its dataPath (files dir plus "/") plus
		          // "picsite.xml".
		          filePath = getFilesDir() + "/picsite.xml";
		          mGestureDetector = new GestureDetector(this);
		          SharedPreferences settings = getSharedPreferences(SETTING, MODE_PRIVATE);
		          // Read from the private "history" file, not from the default preferences that
		          // Settings edits.
		          fontSize = settings.getInt("SIZE", 20);
		          layout = (RelativeLayout)findViewById(R.id.layout);
		          viewFlipper = (ViewFlipper)this.findViewById(R.id.flipper);

		          this.slideLeftIn = AnimationUtils.loadAnimation(this,R.anim.slide_left_in);
		          this.slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		          this.slideRightIn = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
		          this.slideRightOut = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
		          this.slideLeftIn = AnimationUtils.loadAnimation(this,R.anim.slide_left_in);
		          this.slideRightIn = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
		      
		          tipView = (TextView) findViewById(R.id.textContent);
		          tipView.setTextSize(fontSize);
		          // onDown returns false, so the listener returns false on ACTION_DOWN;
		          // long-clickable views then consume the down in onTouchEvent and keep receiving
		          // the moves and up the detector needs to see a fling.
		          tipView.setOnTouchListener(this);
		          tipView.setLongClickable(true);
		          layout.setOnTouchListener(this);
		          layout.setLongClickable(true);

		          // fall back to the bundled tips when no downloaded file exists
		          if(!readPicFile(filePath))
		        	  getXML();

		          len = smsList.size();
		          // With index 1 and 11 lines the toast reads "1/10", counting from the skipped
		          // entry 0.
		          if(index < len&&len>1){
		        		String res = smsList.get(index);
		        		tipView.setText(res);
		        		this.viewFlipper.setInAnimation(this.slideLeftIn);
		        		this.viewFlipper.setOutAnimation(this.slideLeftOut);
		        		this.viewFlipper.showNext();
		        		Toast.makeText(getApplicationContext(),Integer.toString(index) + "/"+Integer.toString(len-1),Toast.LENGTH_SHORT).show();
		        	}
		}
		
		  public void onResume(){
			  super.onResume();
			  // Reloads only after a download; other resumes keep the current position.
			  if(startFlag){
			  if(!readPicFile(filePath))
				  getXML();
			  len = smsList.size();
			  if(index < len&&len>0){
		        		String res = smsList.get(index);
		        		tipView.setText(res);
		        		this.viewFlipper.setInAnimation(this.slideLeftIn);
		        		this.viewFlipper.setOutAnimation(this.slideLeftOut);
		        		this.viewFlipper.showNext();
		        		Toast.makeText(getApplicationContext(),Integer.toString(index) + "/"+Integer.toString(len-1),Toast.LENGTH_SHORT).show();
		        	}
			  // Reset so later resumes don't reload again.
			  startFlag = false;
			  }
			   
		}
		
		  @Override
		  public void onDestroy() {

		          super.onDestroy();
		         
		          SharedPreferences settings = getSharedPreferences(SETTING, MODE_PRIVATE);
		          // commit writes synchronously, so the size is stored before the activity goes
		          // away.
		          settings.edit().putInt("SIZE", fontSize).commit();
		  }
		
		  private void nextsms() {
				// Incremented first and rolled back when it passes the end, so a swipe on the last
				// entry leaves it in place.
				index ++;
				 if(index <len){
					 String res = smsList.get(index);
				      setBackground(index);
				      tipView.setText(res);
				      this.viewFlipper.setInAnimation(this.slideLeftIn);
				      this.viewFlipper.setOutAnimation(this.slideLeftOut);
				      this.viewFlipper.showNext();
				      Toast.makeText(getApplicationContext(),Integer.toString(index) + "/"+Integer.toString(len-1),Toast.LENGTH_SHORT).show();

				  }else
				      index --;

			}

	      private void prevsms() {
			index --;
			// Stops at 1; a back swipe from entry 1 undoes the decrement.
			if(index >=1){	
				String res = smsList.get(index);
				setBackground(index);
				tipView.setText(res);
				this.viewFlipper.setInAnimation(this.slideRightIn);
				this.viewFlipper.setOutAnimation(this.slideRightOut);
				this.viewFlipper.showNext();
				      Toast.makeText(getApplicationContext(),Integer.toString(index) + "/"+Integer.toString(len-1),Toast.LENGTH_SHORT).show();

			}else index ++;
		}
		private void setBackground(int index){
			
				// Cycles through five backgrounds by position, e.g. index 7 gives 7 % 5 = 2 and
				// drawable t03.
				int background = index % 5;
				switch(background){
				case 0 : layout.setBackgroundResource(R.drawable.t01);
						 break;
				case 1 : layout.setBackgroundResource(R.drawable.t02);
						 break;
				case 2 : layout.setBackgroundResource(R.drawable.t03);
						 break;
				case 3 : layout.setBackgroundResource(R.drawable.t04);
						 break;
				case 4 : layout.setBackgroundResource(R.drawable.t05);
						 break;		 
				}
		}
		  
	    /**
	     * Returns true only when the whole file was read. If the file is missing the list stays
	     * empty and index is unchanged, and an error partway through leaves the lines read so far.
	     * The caller then falls back to getXML, which clears the list again.
	     */
	    private boolean readPicFile(String path){
	   		if(!smsList.isEmpty()){
	   			smsList.clear();
	   		}
	    	boolean flag = false;
		    try{
		    FileInputStream fis = new FileInputStream(path);
		    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		    String str;
		    while((str=in.readLine())!=null){
		     smsList.add(Uri.decode(str));
		    }
		    in.close();
		    // Loading always restarts the view at the first shown entry.
		    index = 1;
		    flag = true;
		    }catch(FileNotFoundException e){}catch(Exception e){}
		    return flag;
	      }
	    
	    /**
	     * Unlike readPicFile, asset lines are added without URL decoding; an IOException leaves
	     * the list empty or partly filled and index unchanged.
	     */
	    private void getXML(){
	        AssetManager assetManager = getAssets();
	   		if(!smsList.isEmpty()){
	   			smsList.clear();
	   		}
	        
	        try{
	        InputStream in = assetManager.open("picsite.xml");
	        BufferedReader readBuffer = new BufferedReader(new InputStreamReader(in));
	        String str ;
	        while((str = readBuffer.readLine()) != null){
	        	smsList.add(str);
	        }
	        readBuffer.close();
	        index = 1;
	       } catch (IOException e){
	    	   e.printStackTrace();
	       }  
	    }
	    
		  public boolean onTouch(View v, MotionEvent event) {
		        return mGestureDetector.onTouchEvent(event);
		   }
		    
		  @Override
		  public boolean onDown(MotionEvent e){
			  return false;
		  }
		  
		  
		  @Override
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		           float velocityY) {
		       // A right-to-left swipe moves forward, e.g. e1.x 400 to e2.x 250 is 150 px, above
		       // the 100 px minimum; left-to-right moves back. Vertical motion is ignored.
		       if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
		           this.nextsms();
		       } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
		              && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
		    	  this.prevsms();
		      }     
		       return false;
		   }

	

		@Override
		public void onLongPress(MotionEvent e) {
		}
		

		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
	    public boolean onCreateOptionsMenu(Menu menu){ 
	          super.onCreateOptionsMenu(menu);
	          menu.add(0,ITEM_SETTING, 0, "Setting").setIcon(R.drawable.settings);
	          menu.add(0, ITEM_SHARE, 0, "Share").setIcon(R.drawable.edit);
	 		
	          return true;
	   }
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item){
	          switch(item.getItemId()){
	          case ITEM_SETTING:{
	                  Intent intent = new Intent(this,Settings.class);
	                  // The request code lets onActivityResult reapply the font size when Settings
	                  // closes.
	                  startActivityForResult(intent,REQUEST_SETTING);
	                  break;
	          }
	          case ITEM_SHARE:{
	                  Intent intent = new Intent(this,FileEditActivity.class);
	                  startActivity(intent);
	                  break;
	          }
	          }
	          return super.onOptionsItemSelected(item);
	   } 
	   
	   protected void onActivityResult(int requestCode , int resultCode , Intent data){
	          if(requestCode == REQUEST_SETTING){
	                  // resultCode is ignored, so the size is reapplied however Settings ended.
	                  tipView.setTextSize(fontSize);
	          }       
       
      } 
}
