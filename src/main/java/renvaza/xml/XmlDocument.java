package renvaza.xml;

/**
 * Wraps an unnamed root so that render writes only the top-level nodes.
 */
public class XmlDocument{ 
    protected ElementNode root;

    public XmlDocument() {
        root = new ElementNode(ElementNode.ROOT_NAME);
    }

    public ElementNode getRoot() {
        return root;
    }
    
    // Listing des XML-Dokumentes erzeugen.
    public boolean render( 
        StringBuffer sListing
    ) {
        // zuerst einmal werden aneinandergrenzende Textknoten 
        // zusammengefaßt, was dann wiederum das Aussehen
        // der Ausgabedatei für den Anwender vorteilhaft beeinflußt.
        root.mergeTextChildren();

        root.write(sListing,0);
        
        // Always true.
        return true;
    }
    
}
