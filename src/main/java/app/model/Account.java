/*
 * Root JSON model holding a unique ID and a list of instances, under the keys "UniqueID" and
 * "Instances". The list starts empty rather than null. The getter returns the field itself, so
 * callers edit the stored list in place.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Account {

  @Expose
  @SerializedName("Instances")
  private List<Instance> instances = new ArrayList<>();

  @Expose
  @SerializedName("UniqueID")
  private String uniqueId;

  public List<Instance> getInstances() {
      return instances;
  }

  public String getUniqueId() {
      return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
  }
}
