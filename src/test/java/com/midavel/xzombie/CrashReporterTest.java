/*
 * Checks the crash reporter the game installs as the default uncaught-exception handler. With a
 * mail app, it starts a mail with the report and exits with status 0; without one, it passes the
 * crash to the handler it replaced. That handler is a recorder set before launch, and a security
 * manager turns exit into an exception so the test keeps running.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class CrashReporterTest
{
    private final List<Throwable> defaultHandled = new ArrayList<>();

    /** Installs the game's crash reporter over a default handler that records what reaches it. */
    private Thread.UncaughtExceptionHandler reporter()
    {
        // Set before launch so the reporter installed at launch takes this recorder as the handler
        // it replaces.
        Thread.setDefaultUncaughtExceptionHandler( ( thread, e ) -> defaultHandled.add( e ) );
        GameRun.launch();
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restore()
    {
        // Both settings are process-wide, so they are reset for later tests.
        System.setSecurityManager( null );
        Thread.setDefaultUncaughtExceptionHandler( null );
    }

    @Test
    @SuppressWarnings( "removal" )
    public void mailsTheCrashToSupportThenExits()
    {
        Thread.UncaughtExceptionHandler reporter = reporter();
        final List<Integer> exits = new ArrayList<>();
        // Allows every permission but records the exit status and throws instead of exiting;
        // SecurityManager is deprecated for removal, hence the suppression.
        System.setSecurityManager( new SecurityManager()
        {
            @Override
            public void checkPermission( Permission perm )
            {
            }

            @Override
            public void checkExit( int status )
            {
                exits.add( status );
                throw new SecurityException( "exit kept from ending the test's JVM" );
            }
        } );
        try
        {
            // The SecurityException thrown from exit ends the call and is expected here.
            reporter.uncaughtException( Thread.currentThread(), new IllegalStateException( "zombie overflow" ) );
        }
        catch( SecurityException expected )
        {
        }
        System.setSecurityManager( null );
        assertEquals( List.of( 0 ), exits );
        // The mail path exits without passing the crash on to the previous handler.
        assertTrue( defaultHandled.isEmpty() );

        Intent email = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
        assertEquals( Intent.ACTION_SENDTO, email.getAction() );
        assertEquals( "mailto:support@examplestudio.example", email.getDataString() );
        // The subject names the game, version and store; the body carries device and memory lines
        // and the stack trace.
        assertEquals( "Error Report for X_Zombie_1.0 from GooglePlay", email.getStringExtra( Intent.EXTRA_SUBJECT ) );
        String body = email.getStringExtra( Intent.EXTRA_TEXT );
        assertTrue( body, body.contains( "\nDevice: " ) && body.contains( "\nMem: " ) );
        assertTrue( body, body.contains( "java.lang.IllegalStateException: zombie overflow\n\tat " ) );
    }

    @Test
    public void handsTheCrashOnWithNoMailApp()
    {
        Thread.UncaughtExceptionHandler reporter = reporter();
        Application app = RuntimeEnvironment.getApplication();
        // Makes startActivity fail when no activity handles the intent, so there is no mail app.
        shadowOf( app ).checkActivities( true );
        Throwable crash = new IllegalStateException( "zombie overflow" );
        // With no security manager set, the test relies on this path not calling exit.
        reporter.uncaughtException( Thread.currentThread(), crash );
        assertEquals( 1, defaultHandled.size() );
        // The very same Throwable reaches the previous handler.
        assertSame( crash, defaultHandled.get( 0 ) );
    }
}
