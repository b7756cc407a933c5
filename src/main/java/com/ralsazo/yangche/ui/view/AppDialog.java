/*
 * Shows one app-wide custom alert at a time, using static state. alert inflates app_dialog, labels
 * two buttons from an AppDialogWrap and routes their clicks to the wrap's confirm and cancel
 * callbacks. A new alert dismisses any dialog still showing, and confirm flags the wrap so that
 * only one button appears.
 */
package com.ralsazo.yangche.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.yangche.R;

public class AppDialog
{

    /**
     * Last dialog created, shared by every caller, so isDailogShowing and the dismissal in alert
     * both refer to the most recent alert.
     */
    public static AlertDialog aDialog;

    private static TextView confirmWindowMessageContent;

    private static TextView confirmWindowTitle;

    private static Button rightButton;

    private static Button leftButton;

    public static void confirm( Context context, AppDialogWrap wrap )
    {
        wrap.setConfirmDialog( true );
        alert( context, wrap );
    }

    public static void alert( Context context, String message )
    {
        AppDialogWrap wrap = new AppDialogWrap( message )
        {
            @Override
            public void confirm()
            {
            }
            @Override
            public void cancel()
            {
            }
        };
        alert( context, wrap );
    }

    public static boolean isDailogShowing()
    {
        return aDialog != null && aDialog.isShowing();
    }

    public static void alert( Context context, final AppDialogWrap wrap )
    {
        View view = LayoutInflater.from( context ).inflate( R.layout.app_dialog, null );
        leftButton = (Button) view.findViewById( R.id.dialogWindowLeftBtn );
        rightButton = (Button) view.findViewById( R.id.dialogWindowRightBtn );
        
        leftButton.setText( wrap.getConfirmLabel() );
        rightButton.setText( wrap.getCancelLabel() );
        
        // A confirm-style wrap hides the right (cancel) button, leaving only the left one, which
        // calls wrap.confirm.
        if ( wrap.isConfirmDialog() )
        {
            rightButton.setVisibility( View.GONE );
        }
        else
        {
            rightButton.setVisibility( View.VISIBLE );
        }

        confirmWindowMessageContent = (TextView) view.findViewById( R.id.dialogWindowMessageContent );
        confirmWindowMessageContent.setText( wrap.getMessage() );
        
        if ( aDialog != null && aDialog.isShowing() )
        {
            aDialog.dismiss();
        }
        aDialog = new AlertDialog.Builder( context ).create();
        aDialog.show();
        // The content is set after show() because AlertDialog installs its own layout when it is
        // first shown, which would replace a view set earlier.
        aDialog.getWindow().setContentView( view );
        leftButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                aDialog.dismiss();
                wrap.confirm();
                
            }
        } );
        rightButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                aDialog.dismiss();
                wrap.cancel();
            }
        } );
        // Back presses and outside touches don't close the dialog; only the two buttons do, and
        // each dismisses it before running its callback.
        aDialog.setCancelable( false );
    }
}
