/*
 * Bridges a Unity game to the OpenFeint Android SDK. Unity calls the static methods, which start
 * SDK requests. The SDK callbacks then report results back as string messages to the Unity object
 * "OpenFeintAndroidManager". Each request parks its SDK resource object in one of the static
 * synchronized maps under a key from getNextKey, and the matching callback, which carries that
 * key, removes the entry on success or failure. Results are flattened to text with '^' between
 * fields and '|' between records, and fixString turns those characters in free text into spaces.
 * instance() must run before any request method, which Init does, because the maps are assigned
 * only in the constructor.
 */
package com.garnoto.openfeint;

import android.app.Activity;
import android.util.Log;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.notifications.SimpleNotification;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that owns the maps of pending requests and cached users. Everything Unity calls is
 * static and reaches shared state through instance() or the static map fields.
 */
public class OpenFeintPlugin {
	 private static OpenFeintPlugin _instance = null;	
	 /**
	  * Counter shared by all request kinds, so keys are unique across the four maps. It starts at
	  * 0, so the first key handed out is 1.
	  */
	 private static Integer _key = 0;
	 /**
	  * Synchronized views over the instance HashMaps below. They stay null until the constructor
	  * runs, so calling a request method before instance() or Init fails on a null map. Integer
	  * keys map to in-flight SDK objects, while _mapUser maps user ID strings to logged-in users.
	  */
	 private static Map _mapAchievement;
	 private static Map _mapLeaderboard;
	 private static Map _mapScore;
	 private static Map _mapUser;
	
	 /**
	  * Captured once when the singleton is built. Init uses it both as the SDK context and to post
	  * initialization to the UI thread.
	  */
	 public Activity _activity = UnityPlayer.currentActivity;
	 
	 /**
	  * Backing storage only: code here reaches these maps only through the synchronized wrappers
	  * assigned in the constructor.
	  */
	 private HashMap<Integer, Achievement> _hashMapAchievement = new HashMap<Integer, Achievement>();
	 private HashMap<Integer, Leaderboard> _hashMapLeaderboard = new HashMap<Integer, Leaderboard>();
	 private HashMap<Integer, Score> _hashMapScore = new HashMap<Integer, Score>();
	 private HashMap<String, CurrentUser> _hashMapUser = new HashMap<String, CurrentUser>();
	
	 /**
	  * Passes the three strings unchanged to UnityPlayer.UnitySendMessage. Every caller in this
	  * class passes "OpenFeintAndroidManager", a callback method name, and either a
	  * '^'/'|'-delimited payload or "".
	  */
	 public void UnitySendMessage(String go, String f, String p)
	 {
		 UnityPlayer.UnitySendMessage(go, f, p);
	 }
	 
     /**
      * Lazily creates the singleton. The first call runs the constructor, which is what assigns
      * the static maps.
      */
     public static OpenFeintPlugin instance()
     {
      if(_instance == null)
      {
      _instance = new OpenFeintPlugin();
      }
      return _instance;
     }
     
     /**
      * The constructor is public, so each extra construction replaces the static maps with fresh
      * empty wrappers, and any pending entries in the old maps are no longer reachable through
      * them.
      */
     public OpenFeintPlugin()
     {
    	 _mapAchievement = Collections.synchronizedMap(_hashMapAchievement);
    	 _mapLeaderboard = Collections.synchronizedMap(_hashMapLeaderboard);
    	 _mapScore = Collections.synchronizedMap(_hashMapScore);
    	 _mapUser = Collections.synchronizedMap(_hashMapUser);
     }

     /**
      * Puts the orientation into the settings map under "RequestedOrientation" before
      * initialization reads it. The SDK initialize call is posted to the UI thread, so this method
      * can return before OpenFeint is ready.
      */
     public static void Init(OpenFeintSettings settings, int orientation)
     {     
    	 Log.d("OpenFeintPlugin", "Init() called with orientation " + orientation);
    	 settings.settings.put("RequestedOrientation", orientation);
    	 instance()._activity.runOnUiThread(new Runnable()
   		 { public void run()
    	 {

       	 // The delegate turns SDK login, logout and dashboard events into Unity messages and keeps
       	 // _mapUser in step with who is logged in.
       	 OpenFeint.initialize(instance()._activity, settings, new OpenFeintDelegate()
         {
           // Caches the CurrentUser by ID so GetUserScoreFromLeaderboardId can find it later, then
           // sends "id^name". For example, user 42 named "A|B" is sent as "42^A B".
           public void userLoggedIn(CurrentUser user)
           {
        	   synchronized(_mapUser)
     		   {
     			   // The check runs under the map lock, so on a repeat login for the same ID the
     			   // first cached object is kept and the new one is not stored.
     			   if(!_mapUser.containsKey(user.userID()))
     			   {			   
     				   _mapUser.put(user.userID(), user);
     			   }
     		   }
             instance().UnitySendMessage(
          		   "OpenFeintAndroidManager", 
          		   "OnUserLogin",
          		   new String(user.userID()) + "^" + fixString(user.name));
           }

           // Dropping the cache entry means later user-score requests for this ID take the "User
           // Not Found" path. The payload has the same "id^name" form as the login message.
           public void userLoggedOut(User user)
           {
        	   synchronized(_mapUser)
        	   {
        		   if(_mapUser.containsKey(user.userID()))
        		   {			   
        			   _mapUser.remove(user.userID());
        		   }
        	   }	   
             instance().UnitySendMessage(
          		   "OpenFeintAndroidManager", 
          		   "OnUserLogout",
          		   new String(user.userID()) + "^" + fixString(user.name));
           }

           // Dashboard visibility events carry no data, so the payload is the empty string.
           public void onDashboardAppear()
           {
             instance().UnitySendMessage(
          		   "OpenFeintAndroidManager", 
          		   "OnDashboardAppear",
          		   "");
           }

           public void onDashboardDisappear()
           {
             instance().UnitySendMessage(
          		   "OpenFeintAndroidManager", 
          		   "OnDashboardDisappear",
          		   "");
           }
         });
		}});
     }

     /**
      * The dashboard launchers call the SDK directly on the caller's thread, unlike Init, which
      * posts to the UI thread.
      */
     public static void LaunchDashboard()
     {
         Dashboard.open();
     }

     public static void LaunchLeaderboards()
     {
         Dashboard.openLeaderboards();
     }

     public static void LaunchAchievements()
     {
         Dashboard.openAchievements();
     }

     /**
      * Opens the dashboard on the single leaderboard with the given ID.
      */
     public static void LaunchDashboardWithLeaderboardID(String leaderboardID)
     {
         Dashboard.openLeaderboard(leaderboardID);
     }
     
     /**
      * On success, sends one record per score as "leaderboardId^name^displayText^rank^score",
      * joined with '|'. On failure, sends "leaderboardId^message". A null score list yields an
      * empty payload.
      */
     public static void GetTopScoresFromLeaderboardId(String leaderboardId)
     {
       Leaderboard b = new Leaderboard(leaderboardId);
       final Integer key = getNextKey();
       // Keeps the Leaderboard in the map while the request is in flight. The callback gets the
       // same key so it can drop exactly this entry.
       _mapLeaderboard.put(key, b);
       b.getScores(new LeaderboardGetScoresCB(key, leaderboardId)
       {
    	   public void onSuccess(List<Score> scores)
    	   {
             String scs = "";
             if(scores != null)
             {
               for(int i=0;i<scores.size();i++)
               {
                 Score sc = scores.get(i);
                 // This is a reference comparison with the literal. scs is that literal object
                 // only before the first append, since each += builds a new String. As a result,
                 // '|' is placed before every record except the first: three scores give
                 // "r1|r2|r3".
                 if(scs != "")
                 { 
                   scs += "|";
                 }
                 scs += 
                      String.format("%d^%s^%s^%d^%d",
                                    sc.leaderboardId,
                                    fixString(sc.user.name),
                                    fixString(sc.displayText),
                                    sc.rank,
                                    sc.score);
               }
             }
             // Sent even when there were no scores, in which case Unity receives "".
             instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnGetTopScoresFromLeaderboardId",
              scs);
             
             // _key here is the callback's inherited field, not the static counter, because
             // members of the anonymous subclass shadow the enclosing class's static field of the
             // same name.
             synchronized(_mapLeaderboard)
     		 {
     			if(_mapLeaderboard.containsKey(_key))
      		    {
     				_mapLeaderboard.remove(_key);
      		    }
     		 }
          }
          // The failure payload pairs the raw leaderboard ID with the cleaned exception message,
          // so Unity can tell which request failed.
          public void onFailure(String exceptionMessage)
          {
        	  Log.d("OpenFeintPlugin", 
            		"GetHighScoresFromLeaderBoardId() failed! " +
            		exceptionMessage);
        	  instance().UnitySendMessage(
            		"OpenFeintAndroidManager", 
            		"OnGetTopScoresFromLeaderboardIdFailed",
            	    _leaderboardId + "^" + fixString(exceptionMessage));
        	  
        	  synchronized(_mapLeaderboard)
        	  {
        		  if(_mapLeaderboard.containsKey(_key))
        		  {
        			_mapLeaderboard.remove(_key);
        		  }
              }	  
          }
       });
     }

     /**
      * Works only for a user cached by userLoggedIn. If the ID is not cached, it logs, drops the
      * map entry and sends nothing to Unity, so the Unity side gets neither a success nor a
      * failure message.
      */
     public static void GetUserScoreFromLeaderboardId(String userID, String leaderboardId)
     {
       Leaderboard b = new Leaderboard(leaderboardId);
       final Integer key = getNextKey();
       _mapLeaderboard.put(key, b);
       CurrentUser user = null;
       
       synchronized(_mapUser)
       {
    	   if(_mapUser.containsKey(userID))
    	   {
    		 user = (CurrentUser)_mapUser.get(userID);   
    	   }
       }
       
       if(user == null)
       {
    	   Log.d("OpenFeintPlugin", 
    			  "GetUserScoreFromLeaderboardId() User Not Found!");
    	   synchronized(_mapLeaderboard)
    	   {
    		   _mapLeaderboard.remove(key);
    	   }
       }
       else
       {
    	   // getUserScore gets the cached CurrentUser object rather than the ID string.
    	   b.getUserScore(user, new LeaderboardGetUserScoreCB(key, leaderboardId)
    	   {
            public void onSuccess(Score userScore)
            {
              Log.d("OpenFeintPlugin", 
            		"GetUserScoreFromLeaderboardId() succeeded!");
              
              String sc = "";
              if(userScore != null)
              {
                // Same five-field record as the top-scores list, but only one record. A null score
                // leaves the payload as "".
                sc =
                  String.format("%d^%s^%s^%d^%d",
                                userScore.leaderboardId,
                                fixString(userScore.user.name),
                                fixString(userScore.displayText),
                                userScore.rank,
                                userScore.score);
              }
              instance().UnitySendMessage(
            		"OpenFeintAndroidManager", 
            		"OnGetUserScoreFromLeaderboardId",
            		sc);
              
              synchronized(_mapLeaderboard)
        	  {
        		 if(_mapLeaderboard.containsKey(_key))
        		 {
        			_mapLeaderboard.remove(_key);
        		 }
        	  }
            }
            public void onFailure(String exceptionMessage)
            {
              Log.d("OpenFeintPlugin", 
            		"GetUserScoreFromLeaderboardId() failed! " +
            		exceptionMessage);
              instance().UnitySendMessage(
            		"OpenFeintAndroidManager", 
            		"OnGetUserScoreFromLeaderboardIdFailed",
            		_leaderboardId + "^" + fixString(exceptionMessage));
              
              synchronized(_mapLeaderboard)
        	  {
        		 if(_mapLeaderboard.containsKey(_key))
        		 {
        			_mapLeaderboard.remove(_key);
        		 }
        	  }
            }
         });
     }
  }

     /**
      * Submits an int score. Both outcomes first drop the map entry. Success sends
      * "leaderboardId^true" or "leaderboardId^false" depending on whether the SDK reports a new
      * high score, and failure sends "leaderboardId^message".
      */
     public static void SubmitScore(String leaderboardId, int score)
     {
       Log.d("OpenFeintPlugin", "SubmitScore(" + score + ") on " + leaderboardId);

       Score s = new Score(score);
       final Integer key = getNextKey();
       // Holds the Score in _mapScore until one of the callbacks removes it by key.
       _mapScore.put(key, s);
       Leaderboard l = new Leaderboard(leaderboardId);

       s.submitTo(l, new ScoreSubmitToCB(key, leaderboardId)
       {
         public void onSuccess(boolean newHighScore)
         {
        	 synchronized(_mapScore)
        	 {
        		 if(_mapScore.containsKey(_key))
        		 {
        			 _mapScore.remove(_key);
        		 }
        	 }
        	 
           Log.d("OpenFeintPlugin", "SubmitScore() succeeded!");
           instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnSubmitScore",
              _leaderboardId + "^" + Boolean.toString(newHighScore));
         }
         public void onFailure(String exceptionMessage)
         { 
           synchronized(_mapScore) 
           {
             if(_mapScore.containsKey(_key))
             {
          	   _mapScore.remove(_key);
             }	
           }
           Log.d("OpenFeintPlugin", "SubmitScore() failed.");
           instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnSubmitScoreFailed",
        	  _leaderboardId + "^" + fixString(exceptionMessage));
         }
      });
     }

     /**
      * Unlike SubmitScore, this takes a long score, an optional display text and a silent flag.
      * The success and failure payloads have the same "leaderboardId^..." forms as SubmitScore.
      */
     public static void SubmitHighScore(long highscore, String displayText, String leaderboardId, boolean silent)
     {
       Log.d("OpenFeintPlugin", "SubmitHighScore(" + highscore + ") on " + leaderboardId);

       Score s = new Score(highscore);
       final Integer key = getNextKey();
       _mapScore.put(key, s);
       // Null or empty text leaves the Score's own display text untouched, so only real text
       // overrides it.
       if(displayText != null && displayText.length() > 0)
       {
         s.displayText = displayText;
       }

       Leaderboard l = new Leaderboard(leaderboardId);
       // The callback receives the raw displayText argument, not the Score's field, together with
       // the silent flag.
       s.submitTo(l, new HighScoreSubmitToCB(key, leaderboardId, silent, displayText)
       {
         public void onSuccess(boolean newHighScore)
         {
           Log.d("OpenFeintPlugin", "SubmitHighScore() succeeded!");
           
           synchronized(_mapScore)
           {
        	 if(_mapScore.containsKey(_key))
        	 {
        	   _mapScore.remove(_key);
        	 }
           }
           
           // _isSilent is a Boolean that is unboxed here. When it is false, the notification shows
           // _displayText as passed in, which may be null or empty if the caller gave none.
           if(!_isSilent)
           {	   
                SimpleNotification.show(
                       _displayText,
                       Notification.Category.HighScore,
                       Notification.Type.Success);
           }
           instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnSubmitHighScore",
              _leaderboardId + "^" + Boolean.toString(newHighScore));
         }
         public void onFailure(String exceptionMessage)
         { 
           synchronized(_mapScore) 
           {
             if(_mapScore.containsKey(_key))
             {
          	   _mapScore.remove(_key);
             }	
           }
    	   Log.d("OpenFeintPlugin", "SubmitHighScore() failed.");
           instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnSubmitHighScoreFailed",
        	  _leaderboardId + "^" + fixString(exceptionMessage));
         }
      });
    }

     /**
      * load fills in the same Achievement object that is stored in the map, so the success path
      * reads isUnlocked from the removed map entry. The reply is "id^true" or "id^false", and it
      * is "id^false" when the entry is already gone.
      */
     public static void IsAchievementUnlocked(String achievementId)
     {
       Achievement ach = new Achievement(achievementId);
       Integer key = getNextKey();
       
       _mapAchievement.put(key, ach);
       ach.load(new AchievementLoadCB(key, achievementId)
       {
         public void onSuccess()
         { 
           String isUnlocked = "false";

           // The lookup, removal and read all happen under one lock, so another callback cannot
           // remove the entry between the check and the read.
           synchronized(_mapAchievement) 
           {
             if(_mapAchievement.containsKey(_key))
             {
               // remove returns the stored object, so fetching and discarding the entry happen in
               // one call.
               Achievement ach = (Achievement)_mapAchievement.remove(_key);
               if(ach != null)
               {
            	 isUnlocked = Boolean.toString(ach.isUnlocked);  
               }
             }
           }
           instance().UnitySendMessage(
              "OpenFeintAndroidManager", 
              "OnIsAchievementUnlocked",
              _achievementId + "^" + isUnlocked);
         }

         public void onFailure(String exceptionMessage)
         { 
           synchronized(_mapAchievement) 
           {
             if(_mapAchievement.containsKey(_key))
             {
          	   _mapAchievement.remove(_key);
             }	
           }
           Log.d("OpenFeintPlugin", 
              "GetAchievementById() failed! " + exceptionMessage);
           instance().UnitySendMessage(
              "OpenFeintAndroidManager",            
              "OnIsAchievementUnlockedFailed", 
              _achievementId + "^" + fixString(exceptionMessage));
          }
       });
     }

     /**
      * Success always reports "id^true", whether or not the SDK says this was a new unlock.
      * Failure sends "id^message".
      */
     public static void UnlockAchievement(String achievementId)
     {
       Achievement ach = new Achievement(achievementId);
       Integer key = getNextKey();
       
       _mapAchievement.put(key, ach);
       ach.unlock(new AchievementUnlockCB(key, achievementId)
       {
         public void onSuccess(boolean newUnlock)
         {
           // The value is fixed rather than taken from newUnlock, so an achievement that was
           // already unlocked reports the same as a fresh unlock.
           String isUnlocked = "true";
           synchronized(_mapAchievement) 
           {
	         if(_mapAchievement.containsKey(_key))
	         {
		       _mapAchievement.remove(_key);
	         }	
           }
           instance().UnitySendMessage( "OpenFeintAndroidManager", 
                                        "OnUnlockAchievement", 
                                        _achievementId + "^" + isUnlocked);
         }

         public void onFailure(String exceptionMessage)
         { 
           synchronized(_mapAchievement) 
           {
             if(_mapAchievement.containsKey(_key))
             {
          	   _mapAchievement.remove(_key);
             }	
           }
           Log.d("OpenFeintPlugin", "UnlockAchievement() failed.");
           instance().UnitySendMessage("OpenFeintAndroidManager", 
        		                       "OnUnlockAchievementFailed", 
        		                       _achievementId + "^" + fixString(exceptionMessage));
           }
        });
      }

     /**
      * The percentage is passed to the SDK and also stored in the callback so it can be echoed
      * back. Success sends "id^percent"; if the map entry is missing, it sends "" instead.
      */
     public static void UpdateAchievement(String achievementId, float percentage)
     {
       Achievement ach = new Achievement(achievementId);
       Integer key = getNextKey();
       
       _mapAchievement.put(key, ach);
       ach.updateProgression(
        	   percentage, 
        	new AchievementUpdateProgressionCB(key, achievementId, percentage)
        	{
        	  public void onSuccess(boolean isComplete)
        	  {  
        		String achievement = ""; 
                synchronized(_mapAchievement) 
                {
	              if(_mapAchievement.containsKey(_key))
	              {
		            Achievement ach = (Achievement)_mapAchievement.remove(_key);
		            if(ach != null)
		            {	
		              // When the SDK reports completion, the echoed value is forced to 100. For
		              // example, a request with 99.5 that completes the achievement is reported as
		              // 100.000000.
		              if(isComplete)
		              {
		                _percentComplete = 100.0f;
		              }
                      // %f prints six decimals using the default locale, so 50 becomes
                      // "50.000000".
                      achievement = String.format("%s^%f", _achievementId, _percentComplete);
		            }
	              }	
                }
                instance().UnitySendMessage( "OpenFeintAndroidManager", 
                                             "OnUpdateAchievement", 
                                             achievement);  
        	  }

        	  public void onFailure(String exceptionMessage)
        	  { 
                synchronized(_mapAchievement) 
                {
	              if(_mapAchievement.containsKey(_key))
	              {
		            _mapAchievement.remove(_key);
	              }	
                }
                Log.d("OpenFeintPlugin", "UpdateAchievement() failed.");
                instance().UnitySendMessage("OpenFeintAndroidManager", 
             		                        "OnUpdateAchievementFailed", 
             		                        _achievementId + "^" + fixString(exceptionMessage));
              }
           });
         }

         /**
          * Shows a foreground notification without waiting on the SDK and sends nothing to Unity.
          * icon must be non-null, because equals is called on it.
          */
         public static void InGameNotification(String description, String icon)
         {
           // An empty icon string selects the overload that takes no icon.
           if(icon.equals(""))
           {
        	 SimpleNotification.show(
                     description, 
                     Notification.Category.Foreground, 
                     Notification.Type.NewMessage);
           }
           else
           {
             SimpleNotification.show(
                 description,
                 icon, 
                 Notification.Category.Foreground, 
                 Notification.Type.NewMessage);
           }
         }

         /**
          * Achievement.list is a static call, so the empty Achievement is stored only to track the
          * pending request under its key. Records are "id^title^description^gamerscore^percent",
          * joined with '|'.
          */
         public static void GetAchievements()
         {
           // Placeholder with no ID; nothing reads it back. It only occupies the map slot for this
           // key.
           Achievement ach = new Achievement();
           Integer key = getNextKey();
           
           _mapAchievement.put(key, ach);
           Achievement.list(new AchievementListCB(key)
           {
        	  public void onSuccess(List<Achievement> achievements)
        	  { 
        		String achieves = "";

        		synchronized(_mapAchievement) 
                {
	              if(_mapAchievement.containsKey(_key))
	              {
		            _mapAchievement.remove(_key);
	              }	
                }
        		
        		// Records are appended in the order the SDK returns them.
        		for(int i=0;i<achievements.size();i++)
        		{
        		  Achievement ach = achievements.get(i);
        		  // Same literal-reference check as in the scores list, so '|' goes before every
        		  // record except the first.
        		  if(achieves != "")
        		  {
        		    achieves += "|";
        		  }
        		  achieves += 
        		    String.format(
        		    	"%s^%s^%s^%d^%f",
        		    	ach.resourceID(),
        		    	fixString(ach.title),
        		    	fixString(ach.description),
        		    	ach.gamerscore,
        		    	ach.percentComplete);
        		}
        		instance().UnitySendMessage( 
        		  "OpenFeintAndroidManager", 
                  "OnGetAchievements", 
                  achieves);

        	  }

        	  // Unlike the other failure messages, this payload is just the cleaned message, with
        	  // no ID in front, since the request had none.
        	  public void onFailure(String exceptionMessage)
        	  { 
        		 synchronized(_mapAchievement) 
                 {
            	   if(_mapAchievement.containsKey(_key))
            	   {
            		 _mapAchievement.remove(_key);
            	   }	
                 }
        		 Log.d("OpenFeintPlugin", "GetAchievements() failed! " + exceptionMessage);
        		 instance().UnitySendMessage("OpenFeintAndroidManager", "OnGetAchievementsFailed", fixString(exceptionMessage));
             }
           });
         }

         /**
          * Uses the same load pattern as IsAchievementUnlocked, but replies with the five-field
          * achievement record. The payload is "" if the entry was already removed, and failure
          * sends "id^message".
          */
         public static void GetAchievementById(String achievementId)
         {
           Achievement ach = new Achievement(achievementId);
           Integer key = getNextKey();
           
           _mapAchievement.put(key, ach);
           ach.load(new AchievementLoadCB(key, achievementId)
           {
        	 public void onSuccess()
        	 {  
        	   String achievement = "";
        	   synchronized(_mapAchievement) 
        	   {
        	     if(_mapAchievement.containsKey(_key))
        	     {
        		   Achievement ach = (Achievement)_mapAchievement.remove(_key);
        		   if(ach != null)
        		   {
        		     // Fields are cleaned individually before formatting, so '^' or '|' inside a
        		     // title or description cannot split the record.
        		     achievement = 
        			   String.format(
        		    	"%s^%s^%s^%d^%f",
        		    	ach.resourceID(),
        		    	fixString(ach.title),
        		    	fixString(ach.description),
        		    	ach.gamerscore,
        		    	ach.percentComplete);   
        		     }
               }	
        	   }
        	   instance().UnitySendMessage("OpenFeintAndroidManager", "OnGetAchievementById", achievement);
           }

           public void onFailure(String exceptionMessage)
           { 
        	 synchronized(_mapAchievement) 
             {
               if(_mapAchievement.containsKey(_key))
               {
            	 _mapAchievement.remove(_key);
               }	
             }
             Log.d("OpenFeintPlugin", "GetAchievementById() failed! " + exceptionMessage);
             instance().UnitySendMessage("OpenFeintAndroidManager", "OnGetAchievementByIdFailed", _achievementId + "^" + fixString(exceptionMessage));
           }
         });
       }

         // Replaces the '^' and '|' field/record separators used in messages to Unity.
         private static String fixString(String s)
         {
        	 String rs = s;
        	 // Null and "" are returned as they are. A null field therefore appears as "null" once
        	 // it is concatenated or formatted into a payload.
        	 if(rs != null && !rs.isEmpty())
        	 {
        		 // The character class matches either '^' or '|'. For example, "Top|Score^1"
        		 // becomes "Top Score 1".
        		 rs = s.replaceAll("[\\^|]", " ");
        	 }	 
        	 return rs;
         }
         
         /**
          * Increments the shared static counter and returns the new value, so successive calls
          * give 1, 2, 3 and so on, across all request kinds.
          */
         private static Integer getNextKey()
         {
            _key++;
            if (_key > Integer.MAX_VALUE)
            {
            	_key = 0;
            }
            return _key;
         }
         
         /**
          * Callback base that carries only a leaderboard ID and no map key. The submit methods in
          * this class build their callbacks from ScoreSubmitToCB and HighScoreSubmitToCB instead.
          */
         public static abstract class mySubmitToCB extends Score.SubmitToCB
         {
           protected String _leaderboardId;
           public mySubmitToCB(String leaderboardId)
           {
             super();
             _leaderboardId = leaderboardId;
           }
         }
         
         /**
          * Carries the map key so the SubmitScore callback can drop its _mapScore entry, and the
          * leaderboard ID it echoes back to Unity.
          */
         abstract static class ScoreSubmitToCB extends Score.SubmitToCB
         {
           protected Integer _key;
           protected String _leaderboardId;
           
           public ScoreSubmitToCB(Integer key, String leaderboardId)
           {
             super();
             _key = key;
             _leaderboardId = leaderboardId;
           }
         }

         /**
          * Adds the silent flag and the raw display text to the key and ID, so the callback can
          * decide on and fill the high-score notification.
          */
         abstract static class HighScoreSubmitToCB extends Score.SubmitToCB
         {
           protected Integer _key;
           protected String _leaderboardId;
           protected String _displayText;
           protected Boolean _isSilent;
           
           public HighScoreSubmitToCB(Integer key, String leaderboardId, Boolean isSilent, String displayText)
           {
             super();
             _key = key;
             _leaderboardId = leaderboardId;
             _displayText = displayText;
             _isSilent = isSilent;
           }
         }
         
         /**
          * Carries the key for _mapLeaderboard cleanup and the leaderboard ID for the failure
          * payload of a user-score request.
          */
         abstract static class LeaderboardGetUserScoreCB extends Leaderboard.GetUserScoreCB
         {
           protected Integer _key;
           protected String _leaderboardId;

           public LeaderboardGetUserScoreCB(Integer key, String leaderboardId)
           {
             super();
             _key = key;
             _leaderboardId = leaderboardId;
           }
         } 
         
         /**
          * Same key and ID pair as the user-score callback, for the top-scores request.
          */
         abstract static class LeaderboardGetScoresCB extends Leaderboard.GetScoresCB
         {
           protected Integer _key;
           protected String _leaderboardId;

           public LeaderboardGetScoresCB(Integer key, String leaderboardId)
           {
             super();
             _key = key;
             _leaderboardId = leaderboardId;
           }
         } 
         
         /**
          * Besides the key and ID, holds the requested percentage, which onSuccess may overwrite
          * with 100 before echoing it.
          */
         abstract static class AchievementUpdateProgressionCB extends Achievement.UpdateProgressionCB
         {
           protected Integer _key;
           protected String _achievementId;
           protected float _percentComplete;

           public AchievementUpdateProgressionCB(Integer key, String achievementId, float percentComplete)
           {
             super();
             _key = key;
             _achievementId = achievementId;
             _percentComplete = percentComplete;
           }
         }

         /**
          * Carries the key for _mapAchievement cleanup and the achievement ID echoed in both
          * unlock replies.
          */
         abstract static class AchievementUnlockCB extends Achievement.UnlockCB
         {
           protected Integer _key;
           protected String _achievementId;
         
           public AchievementUnlockCB(Integer key, String achievementId)
           {
             super();
             _key = key;
             _achievementId = achievementId;
           }
         }
             
         /**
          * Shared by IsAchievementUnlocked and GetAchievementById, which both call load but format
          * different replies.
          */
         abstract static class AchievementLoadCB extends Achievement.LoadCB
         {
           protected Integer _key;
           protected String _achievementId;
         
           public AchievementLoadCB(Integer key, String achievementId)
           {
             super();
             _key = key;
             _achievementId = achievementId;
           }
         }
         
         /**
          * Holds only a key, since listing achievements has no ID to echo back.
          */
         abstract static class AchievementListCB extends Achievement.ListCB
         {
           protected Integer _key;
         
           public AchievementListCB(Integer key)
           {
             super();
             _key = key;
           }
         }
}
