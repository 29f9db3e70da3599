/*
 * Holds the fields of a gear record as a mutable bean that Gson fills from JSON or writes to JSON,
 * using each field's @SerializedName value as the JSON key. Every field starts as null and changes
 * only through its setter or through Gson, so any property left unset stays null. The Swagger
 * annotations on the class and getters only describe the model; no code here reads them or checks
 * the fields marked required. equals, hashCode and toString each walk the same 33 fields in the
 * same order, so adding or removing a field means updating all three along with its getter and
 * setter.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The empty description gives documentation tools no text for the model and has no effect on how
 * Gson reads or writes it.
 */
@ApiModel(description = "")
public class CloudCreateUpdateGearRequest {
  
  @SerializedName("adImage")
  private String adImage = null;
  @SerializedName("adLink")
  private String adLink = null;
  /**
   * Boxed Boolean rather than boolean, so a JSON object without this key leaves it null instead of
   * false; callers that unbox it must check for null first.
   */
  @SerializedName("battery")
  private Boolean battery = null;
  @SerializedName("brand")
  private String brand = null;
  /**
   * The JSON key here is snake_case (cable_gauge) while the field is camelCase, and several later
   * fields follow the same split, so match JSON by the annotation value, not by the field name.
   */
  @SerializedName("cable_gauge")
  private String cableGauge = null;
  @SerializedName("cloudKey")
  private String cloudKey = null;
  @SerializedName("color_mixing")
  private String colorMixing = null;
  @SerializedName("color_temp")
  private String colorTemp = null;
  @SerializedName("customReplaceKey")
  private String customReplaceKey = null;
  /**
   * Numeric fields are boxed Double so that null can mark an absent value; a JSON number such as
   * 12 or 12.5 is stored here as a double.
   */
  @SerializedName("dollar_value")
  private Double dollarValue = null;
  @SerializedName("foot_candles")
  private Double footCandles = null;
  @SerializedName("height")
  private Double height = null;
  @SerializedName("is_accessory")
  private Boolean isAccessory = null;
  @SerializedName("is_enabled")
  private Boolean isEnabled = null;
  /**
   * length is held as a String while height and width are Double, so the three dimensions need
   * different handling when read back or compared.
   */
  @SerializedName("length")
  private String length = null;
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("next_id")
  private String nextId = null;
  @SerializedName("notes")
  private String notes = null;
  @SerializedName("old_uid")
  private String oldUid = null;
  @SerializedName("parentKey")
  private String parentKey = null;
  @SerializedName("part_id")
  private String partId = null;
  @SerializedName("power_type")
  private String powerType = null;
  @SerializedName("prev_id")
  private String prevId = null;
  @SerializedName("sort_order")
  private String sortOrder = null;
  @SerializedName("specs")
  private String specs = null;
  @SerializedName("subtitle")
  private String subtitle = null;
  @SerializedName("title")
  private String title = null;
  @SerializedName("type")
  private String type = null;
  @SerializedName("volts")
  private String volts = null;
  @SerializedName("watts")
  private Double watts = null;
  @SerializedName("web_link")
  private String webLink = null;
  @SerializedName("weight")
  private Double weight = null;
  @SerializedName("width")
  private Double width = null;

  /**
   * Getters hand back the stored reference directly; String, Boolean and Double are immutable, so
   * a caller cannot change this object through the returned value.
   */
  @ApiModelProperty(value = "")
  public String getAdImage() {
    return adImage;
  }

  /**
   * Setters store the argument as given, null included, with no range or format check, and the
   * last call wins.
   */
  public void setAdImage(String adImage) {
    this.adImage = adImage;
  }

  @ApiModelProperty(value = "")
  public String getAdLink() {
    return adLink;
  }

  public void setAdLink(String adLink) {
    this.adLink = adLink;
  }

  @ApiModelProperty(value = "")
  public Boolean getBattery() {
    return battery;
  }

  public void setBattery(Boolean battery) {
    this.battery = battery;
  }

  @ApiModelProperty(value = "")
  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  @ApiModelProperty(value = "")
  public String getCableGauge() {
    return cableGauge;
  }

  public void setCableGauge(String cableGauge) {
    this.cableGauge = cableGauge;
  }

  @ApiModelProperty(value = "")
  public String getCloudKey() {
    return cloudKey;
  }

  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  @ApiModelProperty(value = "")
  public String getColorMixing() {
    return colorMixing;
  }

  public void setColorMixing(String colorMixing) {
    this.colorMixing = colorMixing;
  }

  @ApiModelProperty(value = "")
  public String getColorTemp() {
    return colorTemp;
  }

  public void setColorTemp(String colorTemp) {
    this.colorTemp = colorTemp;
  }

  @ApiModelProperty(value = "")
  public String getCustomReplaceKey() {
    return customReplaceKey;
  }

  public void setCustomReplaceKey(String customReplaceKey) {
    this.customReplaceKey = customReplaceKey;
  }

  @ApiModelProperty(value = "")
  public Double getDollarValue() {
    return dollarValue;
  }

  public void setDollarValue(Double dollarValue) {
    this.dollarValue = dollarValue;
  }

  @ApiModelProperty(value = "")
  public Double getFootCandles() {
    return footCandles;
  }

  public void setFootCandles(Double footCandles) {
    this.footCandles = footCandles;
  }

  @ApiModelProperty(value = "")
  public Double getHeight() {
    return height;
  }

  public void setHeight(Double height) {
    this.height = height;
  }

  /**
   * isAccessory, isEnabled, namespace, parentKey and sortOrder are the getters flagged required,
   * but that flag lives only in the annotation, so an instance built without them still holds null
   * and is passed on as is.
   */
  @ApiModelProperty(required = true, value = "")
  public Boolean getIsAccessory() {
    return isAccessory;
  }

  public void setIsAccessory(Boolean isAccessory) {
    this.isAccessory = isAccessory;
  }

  @ApiModelProperty(required = true, value = "")
  public Boolean getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  @ApiModelProperty(value = "")
  public String getLength() {
    return length;
  }

  public void setLength(String length) {
    this.length = length;
  }

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @ApiModelProperty(value = "")
  public String getNextId() {
    return nextId;
  }

  public void setNextId(String nextId) {
    this.nextId = nextId;
  }

  @ApiModelProperty(value = "")
  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  @ApiModelProperty(value = "")
  public String getOldUid() {
    return oldUid;
  }

  public void setOldUid(String oldUid) {
    this.oldUid = oldUid;
  }

  @ApiModelProperty(required = true, value = "")
  public String getParentKey() {
    return parentKey;
  }

  public void setParentKey(String parentKey) {
    this.parentKey = parentKey;
  }

  @ApiModelProperty(value = "")
  public String getPartId() {
    return partId;
  }

  public void setPartId(String partId) {
    this.partId = partId;
  }

  @ApiModelProperty(value = "")
  public String getPowerType() {
    return powerType;
  }

  public void setPowerType(String powerType) {
    this.powerType = powerType;
  }

  @ApiModelProperty(value = "")
  public String getPrevId() {
    return prevId;
  }

  public void setPrevId(String prevId) {
    this.prevId = prevId;
  }

  @ApiModelProperty(required = true, value = "")
  public String getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
  }

  @ApiModelProperty(value = "")
  public String getSpecs() {
    return specs;
  }

  public void setSpecs(String specs) {
    this.specs = specs;
  }

  @ApiModelProperty(value = "")
  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  @ApiModelProperty(value = "")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @ApiModelProperty(value = "")
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @ApiModelProperty(value = "")
  public String getVolts() {
    return volts;
  }

  public void setVolts(String volts) {
    this.volts = volts;
  }

  @ApiModelProperty(value = "")
  public Double getWatts() {
    return watts;
  }

  public void setWatts(Double watts) {
    this.watts = watts;
  }

  @ApiModelProperty(value = "")
  public String getWebLink() {
    return webLink;
  }

  public void setWebLink(String webLink) {
    this.webLink = webLink;
  }

  @ApiModelProperty(value = "")
  public Double getWeight() {
    return weight;
  }

  public void setWeight(Double weight) {
    this.weight = weight;
  }

  @ApiModelProperty(value = "")
  public Double getWidth() {
    return width;
  }

  public void setWidth(Double width) {
    this.width = width;
  }


  /**
   * Two requests are equal only when they are the same class and every one of the 33 fields
   * matches; this must stay in step with hashCode, which folds exactly the same fields.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // an instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudCreateUpdateGearRequest cloudCreateUpdateGearRequest = (CloudCreateUpdateGearRequest) o;
    // Objects.equals treats two nulls as equal and null against a value as unequal; for Double
    // fields it uses Double.equals, so NaN equals NaN but 0.0 does not equal -0.0. The && chain
    // stops at the first field that differs.
    return Objects.equals(this.adImage, cloudCreateUpdateGearRequest.adImage) &&
        Objects.equals(this.adLink, cloudCreateUpdateGearRequest.adLink) &&
        Objects.equals(this.battery, cloudCreateUpdateGearRequest.battery) &&
        Objects.equals(this.brand, cloudCreateUpdateGearRequest.brand) &&
        Objects.equals(this.cableGauge, cloudCreateUpdateGearRequest.cableGauge) &&
        Objects.equals(this.cloudKey, cloudCreateUpdateGearRequest.cloudKey) &&
        Objects.equals(this.colorMixing, cloudCreateUpdateGearRequest.colorMixing) &&
        Objects.equals(this.colorTemp, cloudCreateUpdateGearRequest.colorTemp) &&
        Objects.equals(this.customReplaceKey, cloudCreateUpdateGearRequest.customReplaceKey) &&
        Objects.equals(this.dollarValue, cloudCreateUpdateGearRequest.dollarValue) &&
        Objects.equals(this.footCandles, cloudCreateUpdateGearRequest.footCandles) &&
        Objects.equals(this.height, cloudCreateUpdateGearRequest.height) &&
        Objects.equals(this.isAccessory, cloudCreateUpdateGearRequest.isAccessory) &&
        Objects.equals(this.isEnabled, cloudCreateUpdateGearRequest.isEnabled) &&
        Objects.equals(this.length, cloudCreateUpdateGearRequest.length) &&
        Objects.equals(this.namespace, cloudCreateUpdateGearRequest.namespace) &&
        Objects.equals(this.nextId, cloudCreateUpdateGearRequest.nextId) &&
        Objects.equals(this.notes, cloudCreateUpdateGearRequest.notes) &&
        Objects.equals(this.oldUid, cloudCreateUpdateGearRequest.oldUid) &&
        Objects.equals(this.parentKey, cloudCreateUpdateGearRequest.parentKey) &&
        Objects.equals(this.partId, cloudCreateUpdateGearRequest.partId) &&
        Objects.equals(this.powerType, cloudCreateUpdateGearRequest.powerType) &&
        Objects.equals(this.prevId, cloudCreateUpdateGearRequest.prevId) &&
        Objects.equals(this.sortOrder, cloudCreateUpdateGearRequest.sortOrder) &&
        Objects.equals(this.specs, cloudCreateUpdateGearRequest.specs) &&
        Objects.equals(this.subtitle, cloudCreateUpdateGearRequest.subtitle) &&
        Objects.equals(this.title, cloudCreateUpdateGearRequest.title) &&
        Objects.equals(this.type, cloudCreateUpdateGearRequest.type) &&
        Objects.equals(this.volts, cloudCreateUpdateGearRequest.volts) &&
        Objects.equals(this.watts, cloudCreateUpdateGearRequest.watts) &&
        Objects.equals(this.webLink, cloudCreateUpdateGearRequest.webLink) &&
        Objects.equals(this.weight, cloudCreateUpdateGearRequest.weight) &&
        Objects.equals(this.width, cloudCreateUpdateGearRequest.width);
  }

  /**
   * Combines the field hashes with the classic 17/31 scheme; because it covers the same fields
   * equals compares, equal objects always get equal hashes, and int overflow during the
   * multiplications simply wraps around.
   */
  @Override
  public int hashCode() {
    // seeded with 17, then 31 * result + field hash (0 for null)
    int result = 17;
    // Each step multiplies the running value by 31 before adding the next hash, so field order
    // matters and swapping the values of adImage and adLink usually changes the result; with
    // adImage = "a" (hash 97) this first step gives 31 * 17 + 97 = 624.
    result = 31 * result + Objects.hashCode(adImage);
    result = 31 * result + Objects.hashCode(adLink);
    result = 31 * result + Objects.hashCode(battery);
    result = 31 * result + Objects.hashCode(brand);
    result = 31 * result + Objects.hashCode(cableGauge);
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(colorMixing);
    result = 31 * result + Objects.hashCode(colorTemp);
    result = 31 * result + Objects.hashCode(customReplaceKey);
    // Objects.hashCode on a Double uses Double.hashCode, which agrees with the Double.equals used
    // in equals, including for NaN and -0.0.
    result = 31 * result + Objects.hashCode(dollarValue);
    result = 31 * result + Objects.hashCode(footCandles);
    result = 31 * result + Objects.hashCode(height);
    result = 31 * result + Objects.hashCode(isAccessory);
    result = 31 * result + Objects.hashCode(isEnabled);
    result = 31 * result + Objects.hashCode(length);
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(nextId);
    result = 31 * result + Objects.hashCode(notes);
    result = 31 * result + Objects.hashCode(oldUid);
    result = 31 * result + Objects.hashCode(parentKey);
    result = 31 * result + Objects.hashCode(partId);
    result = 31 * result + Objects.hashCode(powerType);
    result = 31 * result + Objects.hashCode(prevId);
    result = 31 * result + Objects.hashCode(sortOrder);
    result = 31 * result + Objects.hashCode(specs);
    result = 31 * result + Objects.hashCode(subtitle);
    result = 31 * result + Objects.hashCode(title);
    result = 31 * result + Objects.hashCode(type);
    result = 31 * result + Objects.hashCode(volts);
    result = 31 * result + Objects.hashCode(watts);
    result = 31 * result + Objects.hashCode(webLink);
    result = 31 * result + Objects.hashCode(weight);
    result = 31 * result + Objects.hashCode(width);
    // An all-null instance still returns a fixed odd value, the seed 17 multiplied by 31
    // thirty-three times with wraparound, since the product of odd numbers stays odd.
    return result;
  }


  /**
   * Builds a multi-line text dump of every field for logs or debugging; the output is not JSON,
   * and nothing in this class parses it back.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudCreateUpdateGearRequest {\n");
    
    sb.append("  adImage: ").append(adImage).append("\n");
    sb.append("  adLink: ").append(adLink).append("\n");
    sb.append("  battery: ").append(battery).append("\n");
    sb.append("  brand: ").append(brand).append("\n");
    // Labels use the Java field names such as cableGauge, not the JSON keys such as cable_gauge,
    // and a null field prints as the text null through StringBuilder.append(Object).
    sb.append("  cableGauge: ").append(cableGauge).append("\n");
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  colorMixing: ").append(colorMixing).append("\n");
    sb.append("  colorTemp: ").append(colorTemp).append("\n");
    sb.append("  customReplaceKey: ").append(customReplaceKey).append("\n");
    sb.append("  dollarValue: ").append(dollarValue).append("\n");
    sb.append("  footCandles: ").append(footCandles).append("\n");
    sb.append("  height: ").append(height).append("\n");
    sb.append("  isAccessory: ").append(isAccessory).append("\n");
    sb.append("  isEnabled: ").append(isEnabled).append("\n");
    sb.append("  length: ").append(length).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  nextId: ").append(nextId).append("\n");
    sb.append("  notes: ").append(notes).append("\n");
    sb.append("  oldUid: ").append(oldUid).append("\n");
    sb.append("  parentKey: ").append(parentKey).append("\n");
    sb.append("  partId: ").append(partId).append("\n");
    sb.append("  powerType: ").append(powerType).append("\n");
    sb.append("  prevId: ").append(prevId).append("\n");
    sb.append("  sortOrder: ").append(sortOrder).append("\n");
    sb.append("  specs: ").append(specs).append("\n");
    sb.append("  subtitle: ").append(subtitle).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("  type: ").append(type).append("\n");
    sb.append("  volts: ").append(volts).append("\n");
    sb.append("  watts: ").append(watts).append("\n");
    sb.append("  webLink: ").append(webLink).append("\n");
    sb.append("  weight: ").append(weight).append("\n");
    sb.append("  width: ").append(width).append("\n");
    // The closing brace ends with a newline too, so dumps written one after another each start on
    // a fresh line.
    sb.append("}\n");
    return sb.toString();
  }

}
