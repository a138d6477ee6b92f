package filenet.vw.apps.taskman;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Preferences factory that substitutes a VWTaskDisableSystemPrefs instance
 * for both the system and the user root.
 */
public class VWTaskDisableSystemPrefsFactory implements PreferencesFactory
{
   /**
    * Each call builds a new instance, so the system and user roots are never the same object.
    */
   public Preferences systemRoot()
   {
      return new VWTaskDisableSystemPrefs();
   } 
   
   public Preferences userRoot()
   {
      return new VWTaskDisableSystemPrefs();
   } 
}
