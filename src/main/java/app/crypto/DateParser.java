/*
 * Parses timestamp text by trying a table of SimpleDateFormat patterns, and formats dates back to
 * text, all with one shared locale. parse runs parseWithFormats on the built-in table, which
 * collects every pattern that parses and lets findMatchingDate choose among them. Instances hold a
 * Calendar set at construction, which toString and formatWith format.
 */
package app.crypto;

import app.strings.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class DateParser
{

  /**
   *Parse a timestamp in various valid formats
   *@return Date value
   */
  public static Date parse(String dt)
  {

    return parseWithFormats(dt, formats);
  }

  /**
   * Entries of validFormats and dates share indexes, so entry n of one belongs to entry n of the
   * other; an empty list yields null.
   */
  public static Date findMatchingDate(Vector validFormats,Vector dates,String dt) {

      if(validFormats.size()==0)
      {
          return null;
      }

      //First look for a format whose trimmed length matches the trimmed text
      for(int n=validFormats.size()-1;n>=0;n--)
      {
          String fmt=(String)validFormats.get(n);
          // Example: a 10-character matching format trimmed by 3 gives 7, and 8-character text
          // trimmed by 1 gives 7, so that format's date is returned; later formats are checked
          // first.
          if(fmt.endsWith(StringDecoder.decodeKeyed(-79,"")))
          {
              if(dt.endsWith(""))
              {
                  fmt=fmt.substring(0,fmt.length()-3);
                  String text=dt.substring(0,dt.length()-1);
                  if(fmt.length()==text.length()) return (Date)dates.get(n);
              }
          }
      }


      //Otherwise use the first format that parsed
      return(Date)dates.get(0);

  }

  /**
   * Order matters, because findMatchingDate falls back to the first pattern that parsed.
   */
  public static final String[] formats={

          StringDecoder.decode("",5),
          StringDecoder.decode("",1175),
          StringDecoder.decode("",4),
          StringDecoder.decode("",10),
          StringDecoder.decode("",13),
          StringDecoder.decode("",513),
          StringDecoder.decode("",-88),
          StringDecoder.decode("",63),
          StringDecoder.decode("",35),
          StringDecoder.decode("",161),
          StringDecoder.decode("",63),
          StringDecoder.decode("",-69),
          StringDecoder.decode("",111),
          StringDecoder.decode("",-92),
          StringDecoder.decode("",6),
          StringDecoder.decode("",175),
          StringDecoder.decode("",29),
          StringDecoder.decode("",34),
          StringDecoder.decode("",5),
          StringDecoder.decode("",72)

  };

  public static Date parseWithFormats(String txt,String[] formats)
  {

      try
      {
          Vector<Object> validFormats=new Vector<Object>();
          Vector<Object> dates=new Vector<Object>();
          for(int n=0;n<formats.length;n++)
          {
              String checkForm=formats[n];
              Date d=null;
              // SimpleDateFormat.parse may stop before the end of the text, so several patterns
              // can succeed on one input; a failure here only drops that pattern.
              try
              {
                  SimpleDateFormat f=new SimpleDateFormat(checkForm,locale);
                  // Patterns with this suffix get a fixed time zone instead of the default one.
                  if(formats[n].endsWith(StringDecoder.decode("",4)))
                  {
                      f.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode("",5)));
                  }

                  d=f.parse(txt);
              }
              catch(Exception ex)
              {
              }
              if(d!=null)
              {
                  validFormats.add(formats[n]);
                  dates.add(d);
              }

          }

          if(dates.size()>0)
          {

              return findMatchingDate(validFormats,dates,txt);

          }

      }
      catch(Exception ex)
      {
          throw new CodedException(202,StringDecoder.decode("",-60));
      }

      // Reached when no pattern parsed; any exception from the choice step above is reported with
      // the same code 202.
      throw new CodedException(202,StringDecoder.decode("",-60));

  }

  /**
   * Shared by every parse and format call, so changing it affects all later calls.
   */
  public static Locale locale=Locale.US;
  public static String format2(Date d,String format)
  {
        try
        {
            SimpleDateFormat fm=new SimpleDateFormat(format,locale);
            String text=fm.format(d);
            return text;
        }
        catch(Exception ex)
        {
            // An invalid pattern or any other formatting failure becomes code 202.
            throw new CodedException(202,StringDecoder.decodeKeyed(33,""));
        }
  }


  /**
   * Calendar holding the time of the parser
   */
  public Calendar calendar=null;

  public DateParser() {

    Date d=new Date();

    //Store current time to calendar
    calendar=Calendar.getInstance();
    calendar.setTime(d);
  }

  /**
   * Stores the instant given in milliseconds; the time zone is switched only around setTime and
   * then put back to the calendar's default.
   */
  public DateParser(long time) {

    calendar=Calendar.getInstance();
    TimeZone currentZone = calendar.getTimeZone();
    TimeZone localZone = TimeZone.getTimeZone(StringDecoder.decodeKeyed(651,""));
    calendar.setTimeZone(localZone);
    calendar.setTime(new Date(time));
    calendar.setTimeZone(currentZone);
  }

  @Override
  public String toString()
  {

      return format2(calendar.getTime(),StringDecoder.decode("",93));

  }

  public String formatWith(String fmt)
  {
      return format2(calendar.getTime(),fmt);
  }


}
