/*
 * Plain JSON model for one entry: a default flag, a name and three validation strings, each mapped
 * to a capitalized JSON key through @SerializedName. @Expose marks every field for Gson setups
 * that serialize only exposed fields. The flag is a boxed Boolean, so a missing "Default" key
 * leaves it null rather than false. getDefault and setDefault read and write that field directly.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Instance {

  @Expose
  @SerializedName("Default")
  private Boolean defaultFlag;

  @Expose
  @SerializedName("Name")
  private String name;

  @Expose
  @SerializedName("ValidationCode")
  private String validationCode;

  @Expose
  @SerializedName("ValidationKey")
  private String validationKey;

  @Expose
  @SerializedName("ValidationPassword")
  private String validationPassword;


  public Boolean getDefault() {
      return defaultFlag;
  }

  public String getName() {
      return name;
  }

  public String getValidationCode() {
      return validationCode;
  }

  public String getValidationKey() {
      return validationKey;
  }

  public String getValidationPassword() {
      return validationPassword;
  }


  public void setDefault(Boolean defaultFlag) {
      this.defaultFlag = defaultFlag;
  }

  public void setName(String name) {
      this.name = name;
  }

  public void setValidationCode(String validationCode) {
      this.validationCode = validationCode;
  }

  public void setValidationKey(String validationKey) {
      this.validationKey = validationKey;
  }

  public void setValidationPassword(String validationPassword) {
      this.validationPassword = validationPassword;
  }

}
