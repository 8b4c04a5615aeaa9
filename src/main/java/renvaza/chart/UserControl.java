/*
 * Embeds a bean component, created from a class name, as a child of the application container and
 * keeps it placed over the element's bounds. During paint it calls the bean's invokeBeanMethods
 * with a variable's value and a parameter variable's value, at most once per online-layer update
 * interval. A non-empty result is handed to AsyncInvoker for the parameter variable. The component
 * is re-added when it is missing from the container, moved whenever the bounds change, and removed
 * while the element is invisible. Key events are passed to it when it is a KeyListener.
 */
package renvaza.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.VisuPage;
import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;
import renvaza.util.AsyncInvoker;
import renvaza.util.HashUtil;
import renvaza.util.VectorUtil;
import renvaza.util.XYConstraints;

/**
 * UserControl: bettet eine JavaBean als Element ein.
 *
 */
public class UserControl extends ChartBase {

    /**
     * Set from the usercontrol-* options in setOption and copied by clone.
     */
    private String className;
    private int controlType;
    private String methodCall;
    private String methodParam;
    private String methodCond;

    private boolean enabled = true;
    /**
     * The bean instance; stays null when instantiation fails, and paint then tries again.
     */
    private Component component = null;
    /**
     * Bounds at the last placement; paint compares it with the current bounds to decide whether to
     * move the component.
     */
    private Rectangle lastBounds = new Rectangle(0,0,0,0);
    /**
     * Time of the last bean call attempt, used for throttling.
     */
    private long lastInvokeTime = 0;

    public UserControl(VisuPage inPage) {
        super(inPage);
    }

    /**
     * Keys are compared after trimming, and values are stored as given. "usercontrol-id" creates
     * the bean at once and adds it at the unscaled rect; any exception is swallowed, leaving
     * component null for paint to retry. A non-numeric "usercontrol-type" throws
     * NumberFormatException.
     */
    public void setOption(
        String inKey,
        String inValue
        ) {
        if (inKey.trim().equals( "usercontrol-id")) {
            className = inValue;
            try {
                component = (Component) java.beans.Beans.
                    instantiate(
                    RenvaZa.getInstance().getClass().getClassLoader(),
                    className
                    );
                if (component != null) {
                    RenvaZa.
                        getInstance().
                        addComponent(
                        component,
                        new XYConstraints(super.rect)
                        );
                }
            } catch(Exception ex ) {}
        } else
        if (inKey.trim().equals( "usercontrol-type")) {
            controlType = (new Integer(inValue)).intValue();
        } else
        if (inKey.trim().equals( "usercontrol-method-call")) {
            methodCall = inValue;
        } else
        if (inKey.trim().equals( "usercontrol-method-param")) {
            methodParam = inValue;
        } else
        if (inKey.trim().equals( "usercontrol-method-cond")) {
            methodCond = inValue;
        } else
        {
            super.setOption(inKey, inValue);
        }
    }

    public void paint(
        Graphics          inGraphics,
        VisuMonitor ioMonitor,
        DynamicTextElement inChart,
        Vector            inReplacementVector
        ) {
        if ( checkReplacement(inReplacementVector, getReplacementKey()) == false) return;
        if ( inChart == null )  updateState(ioMonitor);
        if ( visible == true ) {
            if ( inChart == null ) computeBounds();
            else computeBoundsFrom(inChart);
            // Checks by identity whether the component is still a child of the container.
            boolean isInContainer = false;
            if (component!=null) {
                Container cont = RenvaZa.getInstance();
                int childCount = cont.getComponentCount();
                for (int index=0;index<childCount;index++) {
                    if (cont.getComponent(index)==component)isInContainer = true;
                }
            }
            long now = System.currentTimeMillis();
            int poll = RenvaZa.getOnlineLayer().getUpdateInterval();
            // Throttles bean calls. Example: poll 500 with the last call at 1000 skips at 1400 and
            // calls at 1600.
            if ((component!=null) && (now-lastInvokeTime>poll)) {
                  AlarmVariable av = null;
                  String customReturnVal = "";
                  String customParmaterValue = "";
                  String methCall, methParm;

                  // The timestamp is taken before the calls, so the interval counts from the
                  // attempt, whether or not the call happens.
                  lastInvokeTime = System.currentTimeMillis();
                  if (methodCall!=null) {
                    // methodCall is a key into valueVectors; its first source name, without a
                    // leading '.', is lowercased for the lookup.
                    methCall = VectorUtil.
                        firstSourceName((Vector) valueVectors.
                        get(methodCall)
                        );
                    if (methCall.startsWith( ".")) methCall = methCall.substring(1);
                    // Assumes the variable exists. getVariableByName returning null would throw a
                    // NullPointerException here.
                    customReturnVal = RenvaZa.getOnlineLayer().getVariableByName(methCall.toLowerCase()).getValue();
                  }
                  if (methodParam!=null) {
                    methParm = VectorUtil.
                        firstSourceName((Vector) valueVectors.
                        get(methodParam)
                        );
                    if (methParm.startsWith( ".")) methParm = methParm.substring(1);
                    // av is kept so the bean's result can be written back to the parameter
                    // variable.
                    av = RenvaZa.getOnlineLayer().getVariableByName(methParm.toLowerCase());
                    customParmaterValue = av.getValue();
                  }
                  boolean invokeCall = true;
                  if (methodCond!=null) {
                    invokeCall = evaluateCondition(methodCond);
                  }

                  // The bean is called only when the condition holds and the method variable's
                  // value is non-empty.
                  if ((invokeCall==true) && (customReturnVal.length()>0)) {
                          Class c = component.getClass();
                          Method methods[] = c.getMethods();
                          // Every public method named invokeBeanMethods is called with the two
                          // string values, and its result is cast to String.
                          for (int j=0; j<methods.length; j++) {
                                  String methodName = methods[j].getName();
                                  if (methodName.equals("invokeBeanMethods")) {
                                          try {
                                                    Object arglist[] = new Object[2];
                                                    arglist[0] = customReturnVal;
                                                    arglist[1] = customParmaterValue;
                                                    String strVal = (String) methods[j].invoke(component,arglist);
                                                    if ((strVal!=null) && (strVal.length()>0)) {
                                                      if (av!=null) {
                                                        // The result goes through AsyncInvoker for the
                                                        // parameter variable rather than being written
                                                        // inline, and only when a parameter variable is set.
                                                        new AsyncInvoker(
                                                            RenvaZa.
                                                            getInstance(),
                                                            RenvaZa.getOnlineLayer(),
                                                            av.getName(),
                                                            strVal
                                                            ).start();
                                                      }
                                                    }
                                                  }
                                          catch (IllegalAccessException e) { System.out.println(e); }
                                          catch (InvocationTargetException e) { System.out.println(e); }
                                  }
                          }
                  }
            }
            // Re-adds a missing component, creating it first if needed, at the scaled bounds; a
            // cloned control gets its bean here on its first visible paint.
            if ((isInContainer==false) && (className!=null) && (className.length()>0)) {
                try {
                    if (component==null) {
                        component = (Component) java.beans.Beans.
                            instantiate(
                            RenvaZa.getInstance().getClass().getClassLoader(),
                            className);
                    }
                    if (component != null) {
                        Rectangle r = scaleRect(
                            bounds.x,
                            bounds.y,
                            bounds.width,
                            bounds.height
                            );
                        RenvaZa.
                            getInstance().
                            addComponent(component, new XYConstraints(r));
                    }
                } catch (Exception ex) {
                }
            }
            // On a change of bounds, the component is removed and added again with new
            // constraints, and the bounds are recorded.
            if ((HashUtil.sameRect(lastBounds, bounds)!=true) && (component!=null)) {
                RenvaZa.getInstance().remove( component );
                Rectangle r = scaleRect(
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height
                    );
                RenvaZa.
                    getInstance().
                    addComponent(component, new XYConstraints(r));
                HashUtil.copyRect(lastBounds, bounds);
            }
        } else {
            // The component stays in the field while invisible, so the container check re-adds it
            // on the next visible paint.
            if (component != null) RenvaZa.getInstance().remove( component ); 
        }
        finishPaint();
    }

    /**
     * Code 0 delivers keyPressed, 1 delivers keyReleased, and any other code keyTyped; components
     * that are not KeyListeners get nothing.
     */
    public void dispatchKey(
        java.awt.event.KeyEvent   inKeyEvent,
        int             inKeyCode
        ) {
        if (component instanceof KeyListener) {
            KeyListener l= (KeyListener)component;
            if (inKeyCode == 0) {
                l.keyPressed(inKeyEvent);
            } else if (inKeyCode == 1) {
                l.keyReleased(inKeyEvent);
            } else {
                l.keyTyped(inKeyEvent);
            }
        }
    }

    /**
     * Copies the configuration but not the bean; the clone's null component and empty lastBounds
     * make its first visible paint create and place its own instance.
     */
    public Object clone( ) {
        UserControl lReturn = new UserControl( null );

        lReturn.className = className;
        lReturn.controlType = controlType;
        lReturn.methodCall = methodCall;
        lReturn.methodParam = methodParam;
        lReturn.methodCond = methodCond;

        lReturn.component = null;
        lReturn.lastBounds = new Rectangle(0,0,0,0);

        copyChartFields(lReturn);
        copyPartFields( lReturn);
        return lReturn;
    }

    /**
     * Reports no point as inside this element.
     */
    public boolean contains(
           int inX,
           int inY
          ) {
       return false;
    }

}
