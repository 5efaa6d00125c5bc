/*
 * A Spring application event that carries an untyped map and a data type string from a source
 * object to listeners.
 */
package com.norlevio.bi.dm.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

public class DatasourceConfigEvent extends ApplicationEvent {

    /**
     * A raw Map, so listeners must cast its keys and values.
     */
    private Map map;

    private String dataType;

    public String getDataType(){
        return dataType;
    }

    public void setDataType(String dataType){
        this.dataType = dataType;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * The source goes to ApplicationEvent, which rejects null.
     */
    public DatasourceConfigEvent(Object source,Map map,String dataType) {
        super(source);
        this.map = map;
        this.dataType = dataType;
    }
}
