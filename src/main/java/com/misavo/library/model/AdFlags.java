/*
 * Holds an ad's skippable and required flags, both false by default, plus its url and title.
 */
package com.misavo.library.model;

public class AdFlags {
  public boolean skippable = false;
  public boolean required  = false;
  public String  url;
  public String  title;

  public AdFlags() {}
}
