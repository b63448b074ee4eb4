/*
 * Plays at most one sound at a time from in-memory byte ranges through the MMAPI Player. Callers
 * run init, then load once per sound, then play, which only queues an index. update must be called
 * repeatedly, and each call takes at most one step of a state machine that opens, starts, pauses
 * or releases the player. State 0 means nothing is loaded, 1 running and 3 paused, while 2 and 4
 * are pause and resume requests that update carries out. pendingIndex holds the queued sound and
 * playingIndex the sound that owns the open player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   private static final String[] MIME_TYPES = new String[]{"audio/amr", "audio/midi", "audio/mpeg", "audio/x-wav", "Nokia tone format"};
   private int state;
   private int count;
   private int nextIndex = 0;
   private Player player;
   private int loopCount;
   private int volumeLevel;
   private VolumeControl volumeControl;
   private int[] soundTypes;
   private ByteRange[] sources;
   private int pendingIndex;
   private int playingIndex;

   static {
      int[] levels = new int[]{0, 12, 25, 50};
   }

   /**
    * Sizes the tables for count sounds and clears all indices, so it must come before load.
    */
   public final void init(int count) {
      this.soundTypes = new int[count];
      this.sources = new ByteRange[count];
      this.count = 0;
      this.playingIndex = -1;
      this.pendingIndex = -1;
      this.state = 0;
      this.nextIndex = 0;
   }

   /**
    * Each call fills only the slot at nextIndex and then advances it, so it must be called once
    * per entry of offsets, even though count is already set to the full length.
    */
   public final int load(ResourceLoader loader, long[] offsets, int[] types) {
      this.count = offsets.length;
      this.soundTypes[this.nextIndex] = types[this.nextIndex];
      this.sources[this.nextIndex] = loader.getByteRange(offsets[this.nextIndex]);
      this.pendingIndex = -1;
      this.state = 1;
      this.nextIndex++;
      return 0;
   }

   public final void play(int index, int volume, int loops) {
      // -1 becomes 255, the value restorePending treats as endless looping when resuming.
      if (loops == -1) {
         loops = 255;
      }

      this.loopCount = loops;
      // Volume is halved, so 100 gives level 50, and it is applied only when playback starts.
      this.volumeLevel = volume / 2;
      this.pendingIndex = index;
   }

   public final boolean isPlaying(int index) {
      return index == this.playingIndex && this.player != null && this.player.getState() == Player.STARTED;
   }

   public final void setVolume(int volume) {
      this.volumeLevel = volume / 2;
      if (this.volumeControl != null) {
         this.volumeControl.setLevel(this.volumeLevel);
      }
   }

   // The sound queued or playing, else -1
   public final int getPlayingIndex() {
      if (this.pendingIndex != -1) {
         return this.pendingIndex;
      }
      return this.isPlaying(this.playingIndex) ? this.playingIndex : -1;
   }

   public final void requestPause() {
      if (this.state == 1) {
         this.state = 2;
      }

   }

   public final void requestResume() {
      if (this.state == 3) {
         this.state = 4;
      }

   }

   public final void stop(int index) {
      // The player is stopped but kept open, so replaying the same index later restarts it without
      // reopening.
      if (index == this.playingIndex) {
         this.stopPlayer();
         this.playingIndex = -1;
         this.loopCount = 0;
      }

      if (this.pendingIndex == index) {
         this.pendingIndex = -1;
      }

   }

   public final void stop() {
      if (this.playingIndex != -1) {
         this.stop(this.playingIndex);
      }

      this.pendingIndex = -1;
   }

   public final int reset() {
      this.releasePlayer();

      for (int idx = 0; idx < this.count; idx++) {
         this.soundTypes[idx] = -1;
         this.sources[idx] = null;
      }

      this.count = 0;
      this.state = 0;
      this.nextIndex = 0;
      return 0;
   }

   public final int update() {
      switch (this.state) {
         default:
            return 0;
         case 1:
            // Example: with sound 1 open and sound 3 queued, one call releases the player, the
            // next opens sound 3, and a third starts it and clears the queue.
            if (this.pendingIndex != -1 && !this.isPlaying(this.playingIndex)) {
               if (this.pendingIndex != this.playingIndex || !this.isPlayerActive()) {
                  if (this.isPlayerActive()) {
                     this.releasePlayer();
                  }
                  else {
                     this.openPlayer(this.pendingIndex);
                  }
               }
               else if (this.startPlayback() == 0) {
                  this.pendingIndex = -1;
               }
            }

            return 0;
         case 2:
            this.pausePlayer();
            this.state = 3;
            return 0;
         case 3:
            return 0;
         case 4:
            this.restorePending();
            this.state = 1;
            return 0;
         case 5:
            this.releasePlayer();
            return 0;
      }
   }

   private int openPlayer(int index) {
      try {
         ByteArrayInputStream stream = new ByteArrayInputStream(this.sources[index].data, this.sources[index].offset, this.sources[index].length);
         this.player = Manager.createPlayer(stream, MIME_TYPES[this.soundTypes[index]]);
         // A closed player is routed into the catch below, which drops both indices so update
         // stops retrying.
         if (this.player.getState() == Player.CLOSED) throw new Exception("no audio device");
         this.player.realize();
         this.player.prefetch();
         this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         stream.close();
         this.playingIndex = this.pendingIndex;
         return 0;
      }
      catch (Exception e) {
         this.pendingIndex = -1;
         this.playingIndex = -1;
         return -1;
      }
   }

   private void pausePlayer() {
      this.stopPlayer();
   }

   private void restorePending() {
      // Only an endlessly looping sound is queued again, since pausing merely stopped the player.
      if (this.loopCount == 255 && this.pendingIndex == -1) {
         this.pendingIndex = this.playingIndex;
      }

   }

   private int stopPlayer() {
      try {
         this.player.stop();
         return 0;
      }
      catch (Exception e) {
         return -1;
      }
   }

   private int releasePlayer() {
      try {
         // With no player, this call throws and is caught, so playingIndex stays as it was and -1
         // is returned.
         this.player.stop();
         this.player.deallocate();
         this.player.close();
         this.player = null;
         this.playingIndex = -1;
         return 0;
      }
      catch (Exception e) {
         return -1;
      }
   }

   private boolean isPlayerActive() {
      return this.player != null && this.player.getState() != Player.CLOSED;
   }

   private int startPlayback() {
      if (this.isPlaying(this.playingIndex)) {
         return -1;
      }
      else {
         try {
            if (this.volumeControl != null) {
               this.volumeControl.setLevel(this.volumeLevel);
            }
            // Loop count and volume are set just before start, so they reflect the latest play or
            // setVolume call.
            this.player.setLoopCount(this.loopCount);
            this.player.start();
            return 0;
         }
         catch (Exception e) {
            return -1;
         }
      }
   }
}
