/*
 * Holds one points record as five strings set once in the constructor and exposed through getters.
 * ApCompare reads the package-private date field directly.
 */
package com.ralsazo.coupon;

public class ApRecord {
    
    String score;
    String origin;
    String date;
    String type;
    String out_date;
    
    
    public ApRecord(String score, String origin, String date, String type,
            String out_date) {
        super();
        this.score = score;
        this.origin = origin;
        this.date = date;
        this.type = type;
        this.out_date = out_date;
    }
    
    public String getScore() {
        return score;
    }
    public String getOrigin() {
        return origin;
    }
    public String getDate() {
        return date;
    }
    public String getType() {
        return type;
    }
    public String getOut_date() {
        return out_date;
    }
    
    @Override
    public String toString() {
        // Builds a semicolon-separated key=value line such as
        // score=5;origin=a;date=d;type=t;out=o, and null fields print as "null".
        String str = "";
        str += "score=" + score;
        str += ";origin=" + origin;
        str += ";date=" + date;
        str += ";type=" + type;
        str += ";out=" + out_date;
        
        return str;
        
    }
    
    
}
