/*
 * Handles every calculator key click, keeping all state in main's static fields. The keys append
 * operators and dots to main.panel, delete the last character, evaluate the expression, clear, or
 * pick a saved result from a history dialog. OK evaluates first, saves the result at the front of
 * a history of at most 8 entries in the "keyCALC" preference, and puts it in main.calcintent as
 * "Number". dotFlag has to follow every change to the panel so that the current number gets at
 * most one dot.
 */
package com.lib.cwmoneyex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared click handler for the calculator keys. All state lives in static fields of main. dotFlag
 * is 0 while the current number may still take a ".", and 1 once it has one.
 */
class CalcKeyListener implements View.OnClickListener {
    @Override
    public void onClick( View v ) {
      // Vibration runs first, for every key, whenever main.keyVib is set.
      if ( main.keyVib )
      {
        Vibrator vibrator = (Vibrator)main.CalcCnt.getSystemService( Context.VIBRATOR_SERVICE );
        vibrator.vibrate(main.vibrate);
      }
      
      // A second dot in the same number is ignored: with "1.5" on the panel, pressing "." changes
      // nothing.
      if ( v == main.calcDot && main.dotFlag == 0 )
      {
        main.panel.append( "." );
        main.dotFlag = 1;
      }
      // The guard skips backspace on an empty panel, so the substring at length - 1 never gets an
      // index of -1.
      if ( v == main.calcBK && main.panel.getText().length() > 0 )
      {
    	  // Deleting a trailing "." clears dotFlag so a dot can be typed again.
    	  if(main.panel.getText().subSequence(main.panel.getText().length() - 1, main.panel.getText().length()).toString().equalsIgnoreCase(".") )
    		  main.dotFlag = 0;
    	  main.panel.setText( main.panel.getText().subSequence( 0, main.panel.getText().length() - 1 ) );
    	  // Deleting an operator returns to the number before it, which may hold a dot.
    	  if(main.panel.getText().toString().matches(".*\\.\\d*"))
    		  main.dotFlag = 1;
      }
      // Only this branch is outside the else-chain below, so the dot and backspace keys also reach
      // the final else, where no operator test matches.
      if ( v == main.calcAns )
      {
        // The display symbols are turned into "/" and "*" before computing, so "6÷2" is evaluated
        // as "6/2".
        main.panel.setText( main.panel.getText().toString().replace( "÷", "/"  ));
        main.panel.setText( main.panel.getText().toString().replace( "×", "*" ) );
        float total = 0;
 
        // Any exception from computing or parsing leaves total at 0.
        try
        {
          total = main.parseFloat(main.computeString( main.panel.getText().toString() ));
        }
        catch ( Exception f )
        {
        }
        main.panel.setText( main.float2Str( "", total ) );
        // When float2Str gives an empty string, "0" is shown instead, so the panel is never left
        // blank.
        if(main.panel.getText().toString().equalsIgnoreCase(""))
          main.panel.setText( "0" );
        
        main.Num1=0;
        // The dot state follows the result: "2.5" sets 1 and "4" sets 0.
        main.dotFlag = main.panel.getText().toString().contains(".") ? 1 : 0;
      }
      else if ( v == main.calcDel )
      {
        main.dotFlag = 0;
        List<String> strings = new ArrayList<String>();
        SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(main.CalcCnt);
        // The stored text starts with a comma, so ",5,3,2" splits into "", "5", "3", "2", and the
        // loop drops the empty piece.
        String[] keyList = sp.getString("keyCALC", "").split(","); 
        for(int i=0;i<keyList.length;i++)
        {
        	if(!keyList[i].equalsIgnoreCase(""))
        		strings.add(keyList[i]);
        }
        final CharSequence[] items = strings.toArray(new String[strings.size()]); 
        AlertDialog.Builder alert = new AlertDialog.Builder(main.CalcCnt);
        // Nothing is preselected (-1). A lone "0" or "00" is cleared first, so choosing "5" gives
        // "5" and not "05", and the dialog closes after any choice.
        alert.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	main.curItem = item;
                if(main.curItem!=-1)
                {
                	if ( main.panel.getText().toString().equalsIgnoreCase("0") )
                        main.panel.setText( "" );
                      if(main.panel.getText().toString().equalsIgnoreCase("00"))
                    		 main.panel.setText("");
                	main.panel.append(items[main.curItem]);
                }
                dialog.cancel();
            }
        });
        alert.setTitle(main.CalcCnt.getResources().getString(R.string.calc_history));
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            }
            });
        alert.create().show();
      }
      else if ( v == main.calcCr )
      {
    	  main.dotFlag = 0;
    	  // Clear shows "0" rather than an empty panel.
    	  main.panel.setText( "0" );
      }
      else
      {
    	  if(v == main.calcOK ) {
    		  // The click runs this same listener with calcAns, so the panel holds the evaluated
    		  // result before it is saved.
    		  main.calcAns.performClick();
    		  SharedPreferences sp = PreferenceManager
    				  .getDefaultSharedPreferences(main.CalcCnt);
    		  String keyCALC = sp.getString("keyCALC", "");
    		  // The newest entry goes first, and at most 8 pieces are kept. Stored ",3,2" with
    		  // result 5 becomes "5,3,2" and is saved as ",5,3,2".
    		  keyCALC = main.panel.getText().toString()+keyCALC;
    		  String tempCalc="";
    		  String[] keyList = keyCALC.split(",");
    		  // keep only the latest 8 results in the history
    		  for(int i=0; i<keyList.length; i++) {
    			  // With ten pieces only indexes 0–7 are kept, and each kept piece is prefixed
    			  // with a comma.
    			  if(i<8)
    				  tempCalc+=","+keyList[i]; 
    		  }
    		  final SharedPreferences.Editor PE = sp.edit();
    		  PE.putString("keyCALC", tempCalc);
    		  // commit writes synchronously, so the history is stored before the result is passed
    		  // on.
    		  PE.commit();
    		  main.calcintent.putExtra("Number", main.panel.getText().toString());
    	  }
    	  // A "0" panel is emptied before an operator is added, so "0" then "+" gives "+". After
    	  // OK with a result of "0", the panel becomes empty.
    	  if ( main.panel.getText().toString().equalsIgnoreCase("0") )
              main.panel.setText( "" );
    	  // Each operator starts a new number, so dotFlag is reset to allow a dot.
    	  if(v==main.calcPlus) {
    		  main.panel.append("+") ;
    	      main.dotFlag = 0;
    	  }
      	  if(v==main.calcMin) {
      		  main.panel.append("-") ;
      	      main.dotFlag = 0;
      	  }
      	  if(v==main.calcX) {
      		  main.panel.append("×") ;
      	      main.dotFlag = 0;
      	  }
      	  if(v==main.calcDiv) {
      		  main.panel.append("÷") ;
      	      main.dotFlag = 0;
      	  }
      }
    }
  }
