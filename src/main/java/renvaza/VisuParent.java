package renvaza;

/** Definiert die Schnittstelle fuer Container-Elemente */

public interface VisuParent {
     /**
      * A container element holds a VisuPage; getVisualList returns the one set here.
      */
     public void setVisualList(VisuPage list);

     public VisuPage getVisualList();
}
