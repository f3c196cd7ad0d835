/*
 * Converts a query parameters command between text and fields. QuerySelect, QuerySession and
 * QueryTarget are held as enums, filled either by parse through fromValue or by their setters, and
 * Population as an int filled only by parse; each assignment flags the field. toCommandString
 * starts with setqueryparams and writes flagged fields as ' .name value' in a fixed order, using
 * getValue for the enums.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetQueryParamsCommand extends Command{
    /**
     * Enum-typed fields are written through getValue, so each must be non-null whenever
     * its flag is true.
     */
    private QuerySelect querySelect;
    private QuerySession querySession;
    private QueryTarget queryTarget;
    private int population;

    /**
     * Records which fields were assigned; the constructor puts every key as false so flags.get
     * never returns null when unboxed.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    /**
     * Sets the default values of parameters
     */
    public SetQueryParamsCommand(){
		this.flags.put("QuerySelect", false);
		this.flags.put("QuerySession", false);
		this.flags.put("QueryTarget", false);
		this.flags.put("Population", false);
    }

    /** Set QuerySession values
     */
    public void setQuerySession(QuerySession value){
		// Setting marks the field for output; the order setters are called in does not change
		// output order, which toCommandString fixes as select, session, target, population.
		this.flags.put("QuerySession", true);
        this.querySession = value;
    }
    /** Set QuerySelect values
     */
    public void setQuerySelect(QuerySelect value){
		this.flags.put("QuerySelect", true);
        this.querySelect = value;
    }
    /** Set QueryTarget values
     */
    public void setQueryTarget(QueryTarget value){
		this.flags.put("QueryTarget", true);
        this.queryTarget = value;
    }

    /** Parse Method parses the command-string to Command object
     */
    @Override
    public void parse(String commandString){
        // Only text before the first comma is searched; a key found in an earlier parse stays
        // flagged with its old value if a later parse lacks it.
        String[] params = commandString.split(",")[0].split("\\.");

        //Obtain parameter strings
        String querySelectValue = ParamUtil.findValue(params,"QuerySelect");
        //Parse parameters
        if(!ParamUtil.isBlank(querySelectValue)){
            this.querySelect = QuerySelect.fromValue(querySelectValue);
            this.flags.put("QuerySelect", true);
        }

        //Obtain parameter strings
        String querySessionValue = ParamUtil.findValue(params,"QuerySession");
        //Parse parameters
        if(!ParamUtil.isBlank(querySessionValue)){
            this.querySession = QuerySession.fromValue(querySessionValue);
            this.flags.put("QuerySession", true);
        }

        //Obtain parameter strings
        String queryTargetValue = ParamUtil.findValue(params,"QueryTarget");
        //Parse parameters
        if(!ParamUtil.isBlank(queryTargetValue)){
            this.queryTarget = QueryTarget.fromValue(queryTargetValue);
            this.flags.put("QueryTarget", true);
        }

        //Obtain parameter strings
        String populationValue = ParamUtil.findValue(params,"Population");
        //Parse parameters
        if(!ParamUtil.isBlank(populationValue)){
            // Population has no setter, so it is written only after a parse that found it.
            this.population = (int)ParamUtil.parseValue(populationValue,"int","");
            this.flags.put("Population", true);
        }
    }

    /** toCommandString Method encodes the Command object to command-string
     */
    @Override
    public String toCommandString(){
        StringBuilder cmd = new StringBuilder();
        cmd.append("SetQueryParams".toLowerCase(Locale.ENGLISH));

        // Example: setQuerySession(s) then setQuerySelect(t) gives 'setqueryparams .queryselect '
        // + t.getValue() + ' .querysession ' + s.getValue().
        if (this.flags.get("QuerySelect")) {
            cmd.append(" "+ ( "."+ "QuerySelect" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.querySelect.getValue());
        }

        if (this.flags.get("QuerySession")) {
            cmd.append(" "+ ( "."+ "QuerySession" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.querySession.getValue());
        }

        if (this.flags.get("QueryTarget")) {
            cmd.append(" "+ ( "."+ "QueryTarget" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.queryTarget.getValue());
        }

        if (this.flags.get("Population")) {
            cmd.append(" "+ ( "."+ "Population" ).toLowerCase(Locale.ENGLISH) +" ");
            cmd.append(this.population);
        }
        return cmd.toString();
    }
}
