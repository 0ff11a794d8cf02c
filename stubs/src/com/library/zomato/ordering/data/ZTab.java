// Stand-in for the food-ordering SDK's order tab (com.library.zomato.ordering.data.ZTab).
package com.library.zomato.ordering.data;

import java.io.Serializable;

public class ZTab implements Serializable {
}
