package com.calbeza.customawt.picture;

import com.calbeza.io.IResourceProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;

/** Just a simple picture to display</br>
 * It could load a file or array of bytes representing raw picture data and display it<br>
 * <br><br>
 * Obrazek, klasa "rozumiejaca" jedynie zawrtosc tablicy bajtow reprezentujacej
 * plik graficzny - tzn taki jaki rozumie Image
 */
public class Picture extends Component{

    private Dimension    m_dmSize;
    private Image        m_Image;
    private boolean      m_bInitialized;

    private IResourceProvider m_RP;

    /**
     * m_sZipArchive is non-null only when the file lives inside a ZIP archive; loadImage then
     * reads it through getResFromZip instead of getResAsArray.
     */
    private String m_sAssocFile,     // asocjowany plik graficzny
                   m_sZipArchive;    // nazwa archiwum ZIP zawierajacego plik graficzny
                                     // - nie jest null tylko wtedy jesli plik jest w ZIP'ie

    public boolean isInitialized(){ return m_bInitialized; }

    /** domyslny konstruktor nie ma nic "istotnego" zrobic; inicjalizacja polega na wywolaniu
     * init (aka loadImage), wczesniej nalezy podac nazwe pliku do wczytania (setAssociatedFile)
     */
    public Picture(IResourceProvider rp){
        if (rp != null){
            m_RP = rp;
            // A size of -1 x -1 marks "no image loaded yet" until loadImage or setImage fills it
            // in.
            m_dmSize = new Dimension(-1,-1);
        } else {
            throw new IllegalArgumentException("Illegal resource provider reference");
        }
    }

    /** konstruktor z parametrami, to samo co domyslny + bezposrednio ustawia nazwe i rozmiar/pozycje
     */
    public Picture(String name_of_picture, Rectangle bounds, IResourceProvider rp){
        this(rp);
        this.setName(name_of_picture);
        this.setBounds(bounds);
    }

    public void paint(Graphics g) {
        // Nothing is drawn until an image is loaded or set, so paint never passes a null image to
        // drawImage.
        if (!m_bInitialized)
            return;

        g.drawImage(m_Image, 0,0, this);
    }

    /** uzyskuje rozmiar wczytanego obrazu
     */
    public Dimension getGraphicsSize(){
        return m_dmSize;
    }

    /** metoda ladujaca obraz, jedynym parametrem jest flaga "DISPLAY"
     * - czy od razu pokazac obrazek w "oknie" na ekranie
     */
    protected boolean loadImage( boolean b_display ){
        Toolkit tk = Toolkit.getDefaultToolkit();
        MediaTracker mt = new MediaTracker(this);

        // The name is lowercased with Locale.US, not the default locale, so that locales with
        // special case rules (such as Turkish dotless i) cannot change the resource name. A null
        // m_sAssocFile fails here, which is why init checks it first.
        String sFiles = m_sAssocFile.toLowerCase(Locale.US); // nei jmozna uzywac getDefault();

        m_Image = null;
        m_bInitialized = false;

        byte[] arbyData;
        if (m_sZipArchive != null)
            arbyData = m_RP.getResFromZip(m_sZipArchive, sFiles);
        else
            arbyData = m_RP.getResAsArray(sFiles);

        // A missing file gives no data, so no image is made and the load fails below.
        if (arbyData != null){
            m_Image = tk.createImage( arbyData );
            mt.addImage(m_Image, 0);
        }

        try {
            // Blocks until the image is fully decoded, so the width and height read below are real
            // values and not -1. An interrupt is swallowed and loading goes on with whatever sizes
            // are known.
            mt.waitForID(0);
        }catch(InterruptedException e){}

        // Data that does not decode is a tracker error, and fails the load as well.
        if (m_Image != null && !mt.isErrorID(0)){
            // m_dmSize is updated in place, so a shallow copy that shares this Dimension sees the
            // new size too.
            m_dmSize.width  = m_Image.getWidth(null);
            m_dmSize.height = m_Image.getHeight(null);
            m_bInitialized = true;
        } else {
            System.out.println("Can't load image: "+sFiles);
            return false;
        }

        if (b_display)
            repaint();

        return (m_Image!=null);
    }

    /**
     * update is overridden to skip the default background clear, which avoids flicker on repaint.
     */
    public void update(Graphics g) { paint( g); }

    public void setAssociatedFile(String s){
        if (s == null || s.equals(""))
            m_sAssocFile = null;
        else
            m_sAssocFile = s;
    }

    public String getAssociatedFile(){
        return m_sAssocFile;
    }

    /** pozwala wstawic obrazek zrobiony np. z obrazka tla i odpowiedniego wyciecia
     */
    public void setImage(Image i){
        // A null image is ignored, so the previous image and its state stay in place.
        if (i != null){
           m_Image = i;
           m_dmSize.width  =  m_Image.getWidth(null);
           m_dmSize.height =  m_Image.getHeight(null);
           m_bInitialized  = true;
        }
    }

    /**
     * Returns false without loading when no file has been associated.
     */
    public boolean init(){
        if (m_sAssocFile != null)
            return loadImage(false);
        else
            return false;
    }

    public synchronized Picture createCopy(String name, boolean shallow_copy){
        Picture pic = new Picture(m_RP);
        pic.setBounds(this.getBounds() );
        pic.setVisible(this.isVisible() );
        pic.setName(name);
        pic.m_sAssocFile = this.m_sAssocFile;
        pic.m_sZipArchive = this.m_sZipArchive;
        pic.m_bInitialized = this.m_bInitialized;

        // A deep copy re-creates the image from its source and waits for it to load. The copy
        // gets its own Dimension with this picture's size, and a null m_Image here throws.
        if (!shallow_copy){ // jesli glebka to ladowac obrazek od zera !!!
            MediaTracker mt = new MediaTracker(this);
            Toolkit tk = Toolkit.getDefaultToolkit();
            pic.m_Image = tk.createImage(this.m_Image.getSource());
            mt.addImage(pic.m_Image, 0 );
            try {
                mt.waitForID(0);
            }catch(InterruptedException e){}
            pic.m_dmSize = new Dimension(this.m_dmSize);
        } else {
            // A shallow copy shares both the Image and the same Dimension object with this
            // picture.
            pic.m_Image = this.m_Image;
            pic.m_dmSize = this.m_dmSize;
        }

        return pic;
    }

    public void setZipArchive(String sZipFile){
        if (sZipFile != null && !sZipFile.equals(""))
            m_sZipArchive = sZipFile;
        else
            m_sZipArchive = null;
    }

    public String getZipArchive(){ return m_sZipArchive; }
}
