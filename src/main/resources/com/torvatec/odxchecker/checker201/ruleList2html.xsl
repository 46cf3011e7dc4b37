<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the rule-set report of Checker201.reportRuleSet as an HTML page: one row per rule. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/reportFile">
		<html>
			<head><title>Rule set</title></head>
			<body>
				<h1>Rule set</h1>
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
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
