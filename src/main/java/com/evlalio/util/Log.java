/*
 * Static logger with a replaceable output and minimum level; nothing is written until setLogger
 * installs an output.
 */
package com.evlalio.util;

/**
 * Framework log: messages at or above the set level go to the installed output.
 */
public final class Log {

   public enum Level {
      /**
       * Declaration order is severity order, which log compares.
       */
      VERBOSE, DEBUG, INFO, WARN, ERROR
   }

   /**
    * Where log messages are written.
    */
   public interface Output {

      void print(Level level, String tag, String message, Throwable error);

   }

   private static volatile Output output;
   private static volatile Level minLevel = Level.WARN;

   private Log() {
   }

   public static void setLogger(Output logger, Level level) {
      output = logger;
      minLevel = level;
   }

   static void log(Level level, String tag, String message, Throwable error) {
      // The volatile output is read once, so a concurrent setLogger cannot change it between the
      // null check and the call; with WARN as the minimum, DEBUG is dropped and ERROR printed.
      final Output out = output;
      if (out != null && level.compareTo(minLevel) >= 0) {
         out.print(level, tag, message, error);
      }
   }

}
