<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a demos.xml file into the page that lists its demos; the help browser sets the variables. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:variable name="demosroot"/>
  <xsl:variable name="section"/>
  <xsl:variable name="subsection"/>
  <xsl:variable name="mfile"/>
  <xsl:variable name="mgui"/>
  <xsl:variable name="uses"/>
  <xsl:variable name="productlink"/>
  <xsl:variable name="languageDir"/>
  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="name"/> Demos</title></head>
      <body>
        <h1><xsl:value-of select="name"/> Demos</h1>
        <p><xsl:value-of select="description"/></p>
        <xsl:for-each select="demosection[$section = '' or label = $section]">
          <h2><xsl:value-of select="label"/></h2>
          <xsl:apply-templates select="demoitem"/>
        </xsl:for-each>
        <xsl:apply-templates select="demoitem"/>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="demoitem">
    <h3><xsl:value-of select="label"/></h3>
    <p><xsl:value-of select="description"/></p>
    <xsl:choose>
      <xsl:when test="type = 'M-file'">
        <p><a href="{$demosroot}/html/{source}.html"><xsl:value-of select="$mfile"/></a></p>
      </xsl:when>
      <xsl:when test="callback">
        <p><a href="matlab:{callback}"><xsl:value-of select="$mgui"/></a></p>
      </xsl:when>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
