package eweb;

import java.beans.SimpleBeanInfo;

/**
 * BeanInfo class for the EDWBaseApplet class.
 */
public class EDWBaseAppletBeanInfo extends SimpleBeanInfo {

}
