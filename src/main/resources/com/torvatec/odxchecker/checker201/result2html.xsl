<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the result report of Checker201.reportResult as an HTML page: the error and warning
     counts, the rules that reported and one row per message. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/reportFile">
		<html>
			<head><title>Check result</title></head>
			<body>
				<h1>Check result</h1>
				<p>Errors: <xsl:value-of select="resultLists/@errorCount"/>,
					warnings: <xsl:value-of select="resultLists/@warningCount"/></p>
				<h2>Rules</h2>
				<table border="1">
					<tr><th>Rule</th><th>Level</th><th>Prio</th><th>Description</th></tr>
					<xsl:for-each select="ruleList/rule">
						<tr>
							<td><xsl:value-of select="@name"/></td>
							<td><xsl:value-of select="@level"/></td>
							<td><xsl:value-of select="@prio"/></td>
							<td><xsl:value-of select="@desc"/></td>
						</tr>
					</xsl:for-each>
				</table>
				<h2>Messages</h2>
				<table border="1">
					<tr><th>Rule</th><th>Code</th><th>Level</th><th>Message</th><th>Path</th></tr>
					<xsl:for-each select="resultLists/resultList/result">
						<tr>
							<td><xsl:value-of select="@rule"/></td>
							<td><xsl:value-of select="@code"/></td>
							<td><xsl:value-of select="@level"/></td>
							<td><xsl:value-of select="@msg"/></td>
							<td><xsl:value-of select="@xpath"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
