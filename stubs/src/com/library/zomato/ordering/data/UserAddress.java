// Stand-in for the food-ordering SDK's saved delivery address (com.library.zomato.ordering.data.UserAddress).
package com.library.zomato.ordering.data;

import java.io.Serializable;

public class UserAddress implements Serializable {
}
